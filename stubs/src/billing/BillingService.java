/*
 * Stand-in for the in-app billing service that sells the unlock; no billing service runs here.
 * It answers unpaid: every purchase fails with an IabException. Only a test's own call to setPaid
 * makes it sell.
 */
package billing;

import com.norlaro.www.joyofrhymes.util.IabException;

public final class BillingService {
    /** The billing service's response code for an item that was not bought. */
    public static final int RESULT_NOT_PAID = 1;
    private static boolean paid;

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void purchase(String sku) throws IabException {
        if (!paid) {
            throw new IabException(RESULT_NOT_PAID, "Purchase of " + sku + " failed: not paid");
        }
    }
}
