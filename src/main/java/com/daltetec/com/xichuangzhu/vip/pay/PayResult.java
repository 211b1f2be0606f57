/*
 * Copies the two fields out of the map that Alipay's payV2 returns; a key the map lacks leaves its
 * field null.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import java.util.Map;

/** Alipay's payV2 result: resultStatus (9000 is paid) and result. */
public class PayResult {
    private final String resultStatus, result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
