/*
 * Fetches the local-currency prices of Google Play in-app products and reports them through
 * JSONManager callbacks, then closes itself. onCreate arms an optional timeout timer and reads the
 * product id list, then sets up the Backing billing helper. Once setup finishes, retry and
 * queryinventory alternate, querying up to 19 ids per round and gathering id/price pairs into
 * productList. After the last round, the list and a currency code are delivered. The flags
 * timeResult and taskResult are shared between the timer and the billing callbacks, so only one of
 * them reports a result.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.brareno.core.LogLevel;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.googleplay.Backing;
import com.brareno.ui.internal.googleplay.IabResult;
import com.brareno.ui.internal.googleplay.Inventory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 구글 디바이스 결제 local currency 가격 가져오는 Activity.<br/>
 */
public class PPPurchaseGoogleLocalPrice extends PPBaseActivity {

    private final String TAG = "pplus_gg_payment";
    private final int REQ_PURCHASE = 100;

    private final int REQ_INCOMPLETE = 101;

    private final String PRODUCT_SUBS = "SUBSCRIPTION";
    private final String PRODUCT_CUNS = "CONSUMABLE";
    private final String PRODUCT_NONCUNS = "NONCONSUMABLE";

    private String userPayload;
    private String storeInAppId;
    private ProgressBar mProgressBar;
    private Backing mHelper;
    private String mProductType;

    /**
     * Full list of product ids from the INAPP_ID extra; batches are sliced from it by index.
     */
    private ArrayList<String> additionalSkuList = new ArrayList<String>();
    /**
     * Ids for the batch now being queried; it is filled by retry and cleared after each query
     * returns.
     */
    private ArrayList<String> inputSkuList = new ArrayList<String>();

    private Handler messageHandler;
    private long measureTime;
    /**
     * Index of the next 19-id batch; retry advances it before each query.
     */
    private int count;
    /**
     * Set by the timer when it fires before the work is done; completion paths check it so they
     * skip reporting after a timeout.
     */
    private boolean timeResult = false;
    /**
     * Set once a result or failure has been reported, so a later timer firing does nothing.
     */
    private boolean taskResult = false;
    /**
     * Overwritten for each product read, so the value delivered is the currency of the last
     * product successfully read.
     */
    private String currency_code;
    /**
     * Flat list of alternating entries: product id, then its price string, for each product found.
     */
    private ArrayList productList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPLog.d(TAG, "onCreate");

        // Both lists are recreated per creation so ids from an earlier run are never carried over.
        additionalSkuList = new ArrayList<String>();
        inputSkuList = new ArrayList<String>();

        timeResult = false;
        taskResult = false;
        messageHandler = new Handler();
        // Runs on the Timer's background thread, so it only flips flags and posts the failure to
        // the main-thread handler.
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                if (!taskResult) {
                    timeResult = true;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Code 9 maps to API_ERR_TIMEOUT in createMarketException, and no
                            // product id is passed here.
                            JSONManager.invokeOnLocalPriceFail("", createMarketException(9));
                            PPLog.e("Timeout event occur");
                            finish();
                        }
                    });

                }
                PPLog.e("Timeout event terminate");
            }

        };

        try {
            // A missing extras bundle throws here and is caught, leaving no timer; a zero value
            // also means no timeout.
            measureTime = getIntent().getExtras().getLong("measure");
            if (measureTime != 0) {
                Timer measure = new Timer();
                measure.schedule(timerTask, measureTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initExtraAndGoogleIAP();
    }

    /**
     * 가격을 조회할 상품 id 목록을 가져오고 구글 결제 모듈을 초기화한다.
     */
    private void initExtraAndGoogleIAP() {
        Bundle b = getIntent().getExtras();
        PPImpl instance = PPImpl.getInstanceIfValid();
        // Without extras or a valid PPImpl instance the activity closes without calling any
        // callback, unless the timer already reported.
        if (b == null || instance == null) {
            if (!timeResult) {
                taskResult = true;
                finish();
            }
            return;
        }

        additionalSkuList = (ArrayList<String>) getIntent().getSerializableExtra("INAPP_ID");

        PPLog.d(TAG, "[initExtraAndGoogleIAP] storeInAppId:" + storeInAppId);

        mHelper = new Backing(this);
        mHelper.enableDebugLogging(PPCore.isLoggable(LogLevel.DEBUG));

        mHelper.startSetup(new Backing.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                PPLog.d(TAG, "startSetup onIabSetupFinished : " + result);

                if (!result.isSuccess()) {
                    PPLog.e(TAG, "startSetup error : " + result);
                    if (!timeResult) {
                        // The failure is reported with logMessage false, so the plain
                        // callback-and-finish branch is taken.
                        callDelegateAndFinish(createMarketException(result.getResponse()), false);
                        taskResult = true;
                        return;
                    }

                }
                // Pagination state is reset here, after setup succeeds, so retry starts from the
                // first batch with an empty result list.
                count = 0;
                currency_code = "";
                productList = new ArrayList();
                retry();

            }
        });

    }



    private void queryinventory(){
        // The query asks for the ids in inputSkuList; the listener then feeds its results back
        // into retry, forming the loop over batches.
        mHelper.queryInventoryAsync(true, inputSkuList, new Backing.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (!result.isSuccess()) {
                    PPLog.e(TAG, "queryInventoryAsync error : " + result);
                    if (!timeResult) {
                        JSONManager.invokeOnLocalPriceFail(result.getMessage(), createMarketException(result.getResponse()));
                        taskResult = true;
                        finish();
                        return;
                    }

                }
                // Each id is read on its own; an id with no details throws inside the try, is
                // logged as wrongly registered, and is skipped without stopping the others.
                for(int i=0;i<inputSkuList.size();i++) {
                    try {
                        PPLog.e("인앱결제테스트 디테일 : ", inv.getSkuDetails(inputSkuList.get(i)).toString());
                        PPLog.e("인앱결제테스트 price : ", inv.getSkuDetails(inputSkuList.get(i)).getPrice());
                        PPLog.e("인앱결제테스트 productid : ", inv.getSkuDetails(inputSkuList.get(i)).getSku());
                        PPLog.e("인앱결제테스트 currency : ", inv.getSkuDetails(inputSkuList.get(i)).getPriceCurrencyCode());
                        currency_code = inv.getSkuDetails(inputSkuList.get(i)).getPriceCurrencyCode();
                        productList.add(inv.getSkuDetails(inputSkuList.get(i)).getSku());
                        productList.add(inv.getSkuDetails(inputSkuList.get(i)).getPrice());
                    }catch (Exception e){
                        PPLog.e("Wrong registered inapp_id : ",inputSkuList.get(i));
                        e.printStackTrace();
                    }
                }
                // The batch is cleared so the next retry call fills it with only the next slice.
                inputSkuList.clear();
                retry();

            }

        });
    }


    private void retry() {
        // 상품이 19개를 넘는 경우 19개씩 나누어 조회한다.
        int realNumber = 0;
        // realNumber is the end index of this batch, capped at the list size. With 40 ids: batch 0
        // covers 0–18, batch 1 covers 19–37, batch 2 covers 38–39.
        if((count+1) * 19 < additionalSkuList.size()){
            realNumber = (count+1) * 19;
        }
        else{
            realNumber = additionalSkuList.size();
        }
        for (int i = count * 19; i < realNumber; ++i) {
            inputSkuList.add(additionalSkuList.get(i).toString());
        }
        // The loop continues while count is below size/19 + 1. With 40 ids that limit is 3, so
        // queries run for counts 0, 1 and 2. When count reaches 3, the results are delivered.
        if (count < additionalSkuList.size() / 19 + 1) {
            count++;
            queryinventory();
        } else {
            // Delivery is skipped if the timeout already fired and reported a failure.
            if (!timeResult) {
                JSONManager.invokeOnLocalPrice(productList,currency_code);
                taskResult = true;
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPLog.d(TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper == null) {
            PPLog.e(TAG, "onActivityResult : helper is null.");
            finish();
            return;
        }

        switch (requestCode) {
            case REQ_PURCHASE:
                // Requests using the purchase code go to the billing helper first. Only when it
                // does not consume the result is the default handling used.
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
                break;

            // Returning from the incomplete-request screen simply closes the activity.
            case REQ_INCOMPLETE:
                finish();
                break;
        }
    }

    /**
     * 결제 모듈의 응답 코드를 MarketFailException 으로 변환한다.
     */
    private MarketFailException createMarketException(int response) {

        // Maps billing response codes to SDK error codes. Unlisted codes fall to
        // API_ERR_PAY_GOOGLE_UNKNOWN, and 9 is the code the timer passes for a timeout.
        switch (response) {

            case -1005:
                return new MarketFailException(ErrorCode.API_ERR_PAY_USER_CANCEL);

            case Backing.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED);

            case 4:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_UNAVAILABLE);

            case 5:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER);

            case 6:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR);

            case 7:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED);

            case 8:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_ITEM_NOT_OWNED);

            case 9:
                return new MarketFailException(ErrorCode.API_ERR_TIMEOUT);

            // Two different response codes share the same error code.
            case 1:
            case -1004:
                return new MarketFailException(ErrorCode.API_ERR_USING_NONCONSUMABLE);

            default:
                return new MarketFailException(ErrorCode.API_ERR_PAY_GOOGLE_UNKNOWN);
        }
    }

    /**
     * 실패 결과를 콜백으로 전달하고, 필요하면 오류 메시지를 남긴다.
     */
    private void callDelegateAndFinish(MarketFailException marketFailException, boolean logMessage) {
        if (logMessage) {

            // A user cancel is reported without building a message; other codes get a localized
            // message before the failure is reported.
            if (marketFailException.resultCode.equals(ErrorCode.API_ERR_PAY_USER_CANCEL.code)) {
                JSONManager.invokeOnLocalPriceFail(storeInAppId, marketFailException);
                finish();
            } else {
                String msg;
                // Some messages embed the result code through format arguments; the others use a
                // fixed string.
                if (marketFailException.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED.code))
                    msg = getString(R.string.pp_googleplay_iab_unsupported, marketFailException.resultCode);
                else if (marketFailException.resultCode.equals(ErrorCode.API_ERR_PAY_NEED_VERIFY.code))
                    msg = getString(R.string.pp_googleplay_iab_not_effectuate);
                else if (marketFailException.resultCode.equals(ErrorCode.API_ERR_PAY_GOOGLEITEM_ALREADY_OWNED.code))
                    msg = getString(R.string.pp_googleplay_iab_already_owned_subs_item);
                else
                    msg = getString(R.string.pp_googleplay_iab_errcode, marketFailException.resultCode);

                JSONManager.invokeOnLocalPriceFail(storeInAppId, marketFailException);
                PPLog.e(msg);
                finish();

            }

        } else {
            // With logMessage false, no message is built and the failure goes straight to the
            // callback.
            JSONManager.invokeOnLocalPriceFail(storeInAppId, marketFailException);
            finish();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }


}
