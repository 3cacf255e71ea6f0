/*
 * STAND-IN for the app store's in-app billing service (see IabHelper): the outcome of a call.
 */
package app.billing;

public class IabResult {

    private int response;

    /**
     * Unlike the real IabResult, this takes no message.
     */
    public IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
