package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the payment services (Alipay, WeChat Pay) that the payment screen pays through.
 * No payment service can be reached from here, so every order is answered unpaid.
 */
public final class Billing {

    public static final String ALIPAY = "alipay";
    public static final String WECHAT = "wechat";

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean paid = false;

    private Billing() {
    }

    /**
     * Answers on the main thread, as the payment services do once their screen closes.
     */
    public static void pay(Activity activity, String channel, String orderId, float amount, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid);
            }
        });
    }
}
