package com.lanveria.payment.pay.huafubao;

/**
 * 类ID
 */
final class HuafubaoId {

    /**
     * 类ID起始位置
     */
    public static final int BASE_ID = 0;

    /**
     * 请求支付
     */
    public static final int RQF_PAY = HuafubaoId.BASE_ID + 1;
    /**
     * 检测话付宝插件是否安装
     */
    public static final int RQF_INSTALL_CHECK = HuafubaoId.BASE_ID + 2;

}
