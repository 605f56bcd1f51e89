/*
 * Wraps the map returned by an Alipay pay call and copies its three keys into fields. A missing
 * key leaves its field null, and toString then prints null inside the braces.
 */
package com.welvatro.huashiedu.alipay;

import java.util.Map;

/**
 * 支付宝PayTask返回结果：resultStatus（9000成功，8000处理中）、result、memo
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
