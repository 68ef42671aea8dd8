/*
 * Finds OneStore in-app purchases that are still unconsumed, sends them in one batch to the server
 * for verification, and reports each verdict; it also finishes a single purchase on both the
 * server and the store. Each store step is an asynchronous listener that starts the next step:
 * connect, then check billing support, then query in-app purchases, then verify on the server.
 * Both retry variants end each listener branch by reporting exactly once: the no-argument variant
 * through the retry-end delegate, the callback variant through JSONManager.invokeOnRetryPurchase.
 * The license key and application id are read from PPImpl's purchase init map, and every call
 * builds its own PurchaseClient.
 */
package com.brareno.ui.billing.onestore;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PayErrorCode;
import com.brareno.core.model.purchase.IAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Nothing carries over between calls except the config
 * maps read from PPCore and PPImpl, so concurrent calls each run their own connection and query.
 */
public class OnestoreUtil {

    /**
     * 원스토어에 남아있는 미소비 구매를 조회하여 서버 검증을 다시 요청한다<p/>
     */
    public static void retryUnfinishedTransaction() {
        PPLog.e("[Onestore_retryUnfinishedTransaction()]");

        // Without a core there is no Context and no config, so the flow stops here. The end
        // notification is still sent so the retry-end delegate fires on this path too.
        final PPCore ppCore = PPCore.getInstance();
        if (ppCore == null) {
            PPLog.e("[onestore_retryUnfinishedTransaction()] ppCore or ppImpl is null");
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        // The cast to String assumes the map holds a String under this key. Any other type throws
        // ClassCastException here, before any store call is made.
        Map<String, Object> conf = PPImpl.getInstanceIfValid().getPurchaseInitMap();
        // Declared final so the anonymous listeners below can capture it. Every nested step reuses
        // this one connected client instead of making a new one.
        final PurchaseClient mPurchaseClient = new PurchaseClient(ppCore.getCtx(), (String) conf.get("android_onestore_license_key")); //여기 인앱키

        // connect returns at once, and all further work runs inside these listener callbacks. The
        // method itself returns before any purchase is queried or verified.
        mPurchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                PPLog.e("[onestore_retryUnfinishedTransaction()_connect] Service connected");
                //구매 가능 여부를 확인
                mPurchaseClient.isBillingSupportedAsync(5, new PurchaseClient.BillingSupportedListener() {	//응용프로그램 버전 int apiVersion,
                    @Override
                    public void onSuccess() {

                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] success");
                        // Only IN_APP product purchases are listed, so purchases of other product
                        // types are never retried here.
                        mPurchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(),
                                new PurchaseClient.QueryPurchaseListener() {
                                    @Override
                                    public void onSuccess(final List<PurchaseData> purchaseDataList, String productType) {

                                        PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());

                                        // These locals are overwritten for every purchase in the
                                        // loop. Only the values of the item being processed go
                                        // into its JSON object.
                                        String orderId = "";
                                        String purchaseId = "";
                                        String productId = "";
                                        String packageStr = "";
                                        // obj starts empty and is replaced inside the loop. It is
                                        // sent as-is only if the list is non-empty, which the
                                        // check below guarantees.
                                        JSONObject obj = new JSONObject();
                                        JSONArray array = new JSONArray();

                                        // With no pending purchases there is nothing to verify, so
                                        // the server is not called and only the end notification
                                        // fires.
                                        if(purchaseDataList.isEmpty()) {
                                            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                            return;
                                        }

                                        // Builds one JSON order per pending purchase and appends
                                        // it to the shared array, so all orders go to the server
                                        // in a single request.
                                        for (PurchaseData item : purchaseDataList) {


                                            orderId = item.getOrderId();
                                            purchaseId = item.getPurchaseId();
                                            productId = item.getProductId();//SKU
                                            packageStr = item.getPackageName();

                                            try {
                                                JSONObject jo = new JSONObject();
                                                try {
                                                    // Re-reads the same purchase init map on every item.
                                                    // This inner conf shadows the outer one but reads
                                                    // the same source.
                                                    Map<String, Object> conf = PPImpl.getInstanceIfValid().getPurchaseInitMap();
                                                    jo.put("appId", PPCore.getInstance().getConfig().appId);
                                                    // onestore_app_id and storeInAppId below are filled
                                                    // from the same config key, so both carry an
                                                    // identical value.
                                                    jo.put("onestore_app_id", (String) conf.get("android_onestore_application_id")); 	//원스토어에 등록된 어플리케이션 ID
                                                    jo.put("storeId", productId);
                                                    jo.put("orderId", orderId);
                                                    jo.put("purchaseId", purchaseId);
                                                    jo.put("packageName", packageStr);
                                                    jo.put("storeInAppId",(String) conf.get("android_onestore_application_id"));

                                                }catch(Exception ee) {
                                                    ee.printStackTrace();
                                                    PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] JSON put fail1" + ee.toString());
                                                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                                    return;
                                                }
                                                // obj is rebuilt on every pass around the same
                                                // growing array, so after the loop it wraps all
                                                // orders. With two purchases A and B the body is
                                                // {"orders":[{A},{B}]}.
                                                array.put(jo);

                                                obj = new JSONObject();
                                                obj.put("orders", array);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] JSON put fail2" + e.toString());
                                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                                return;
                                            }
                                        }

                                        // The whole batch goes out in one request, and the reply
                                        // is a list of IAPResult entries that are handled one by
                                        // one below.
                                        PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(obj.toString(), new ApiCallbackAdapter<List<IAPResult>>() {

                                            @Override
                                            public void onSuccess(List<IAPResult> result) {
                                                PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] success");
                                                // An empty verification list means there is nothing
                                                // to report, so only the end notification fires.
                                                if (result.isEmpty()) {
                                                    PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] result is null");
                                                    Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                                    return;
                                                }
                                                // Each verification result is reported separately
                                                // through invokeOnRetryPurchase_onestore. In that
                                                // call the last two arguments carry an error code
                                                // and its detail.
                                                for (IAPResult purchaseInfo : result) {
                                                    PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] : " + result.toString());
                                                    // A successful verification is reported with both
                                                    // error fields empty.
                                                    if (purchaseInfo.getResult()) {
                                                        JSONManager.invokeOnRetryPurchase_onestore(purchaseInfo.getProductId(),
                                                                "",
                                                                purchaseInfo.getProductType(),
                                                                purchaseInfo.getPayId(),
                                                                purchaseInfo.getDeveloperPayload(),
                                                                purchaseInfo.getUserPayload(),
                                                                purchaseInfo.getPurchaseToken(),
                                                                purchaseInfo.getTime(),
                                                                false,
                                                                purchaseInfo.getOrderId(),
                                                                purchaseInfo.getPurchaseId(),
                                                                "",
                                                                ""
                                                        );
                                                    } else {
                                                        PPLog.e("NEON RetryUnfinishedregisterOnestoreMarketV5 result error! productId:" + purchaseInfo.getProductId());
                                                        // Any nonzero getWrongMember value selects the
                                                        // wrong-member error code and is passed on as a
                                                        // decimal string; for example 42 becomes "42". A
                                                        // value of 0 falls through to the generic verify
                                                        // error.
                                                        if (purchaseInfo.getWrongMember() != 0L) {
                                                            JSONManager.invokeOnRetryPurchase_onestore(purchaseInfo.getProductId(),
                                                                    "",
                                                                    purchaseInfo.getProductType(),
                                                                    purchaseInfo.getPayId(),
                                                                    purchaseInfo.getDeveloperPayload(),
                                                                    purchaseInfo.getUserPayload(),
                                                                    purchaseInfo.getPurchaseToken(),
                                                                    purchaseInfo.getTime(),
                                                                    false,
                                                                    purchaseInfo.getOrderId(),
                                                                    purchaseInfo.getPurchaseId(),
                                                                    PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code,
                                                                    String.valueOf(purchaseInfo.getWrongMember())
                                                            );
                                                        }
                                                        else
                                                        {
                                                            // Failed verification with a wrongMember of 0
                                                            // reports API_ERR_PAY_VERIFY with an empty detail
                                                            // string.
                                                            JSONManager.invokeOnRetryPurchase_onestore(purchaseInfo.getProductId(),
                                                                    "",
                                                                    purchaseInfo.getProductType(),
                                                                    purchaseInfo.getPayId(),
                                                                    purchaseInfo.getDeveloperPayload(),
                                                                    purchaseInfo.getUserPayload(),
                                                                    purchaseInfo.getPurchaseToken(),
                                                                    purchaseInfo.getTime(),
                                                                    false,
                                                                    purchaseInfo.getOrderId(),
                                                                    purchaseInfo.getPurchaseId(),
                                                                    PayErrorCode.API_ERR_PAY_VERIFY.code,
                                                                    ""
                                                            );

                                                        }

                                                    }
                                                }

                                                // Runs once, after every result has been reported,
                                                // so the delegate sees all per-item notifications
                                                // before the end signal.
                                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                                // On a server failure no per-item notification is
                                                // sent, only the end notification.
                                                PPLog.e("[onestore_retryUnfinishedTransaction()_NeonVerify] fail " + e.toString());
                                                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(IapResult result) {
                                        // A failed query cannot list pending purchases, so the
                                        // flow ends without a server call.
                                        PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 원스토어 미지급 상품 조회에 실패하였습니다. " + result.toString());
                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                    }

                                    @Override
                                    public void onErrorRemoteException() {
                                        // A remote failure during the query ends the flow the same
                                        // way as the other query errors.
                                        PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 원스토어 통신에 실패하였습니다.");
                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                    }

                                    @Override
                                    public void onErrorSecurityException() {
                                        // A security exception from the query also ends the flow
                                        // without verification.
                                        PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 비정상 앱에서 결제가 요청되었습니다");
                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                    }

                                    @Override
                                    public void onErrorNeedUpdateException() {
                                        // Needing a store app update ends the flow here as well.
                                        PPLog.e("[onestore_retryUnfinishedTransaction()_QueryAsync] 원스토어 앱 업데이트가 필요합니다.");
                                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                                    }
                                });
                    }

                    @Override
                    public void onError(IapResult result) {
                        // Billing support failed, so no query is attempted and the flow ends.
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 원스토어 서비스 지원에 실패하였습니다. " + result.toString());
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }

                    @Override
                    public void onErrorRemoteException() {
                        // The store service could not be reached during the support check, so the
                        // flow ends.
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 원스토어 서비스와 연결을 할 수 없습니다");
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }

                    @Override
                    public void onErrorSecurityException() {
                        // A security exception during the support check ends the flow.
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 비정상 앱에서 결제가 요청되었습니다");
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        // A required store app update during the support check ends the flow.
                        PPLog.e("[onestore_retryUnfinishedTransaction()_SupportAsync] 원스토어 앱 업데이트가 필요합니다.");
                        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
                    }
                });
            }

            @Override
            public void onDisconnected() {
                // A disconnect from the store service is reported as the end of the retry, the
                // same as a failure.
                PPLog.e("[Onestore_retryUnfinishedTransaction()_connect] Service disconnected");
                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            }

            @Override
            public void onErrorNeedUpdateException() {
                // If the store service app needs an update before connecting, the flow ends
                // without any billing calls.
                PPLog.e("[Onestore_retryUnfinishedTransaction()_connect] connect " + "onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
                Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            }
        });
    }

    /**
     * Same store and server steps as the no-argument variant, but the outcome goes to the given
     * callback through JSONManager.invokeOnRetryPurchase. Failures pass null, and a successful
     * verification passes one map per result.
     */
    public static void retryUnfinishedTransaction(final PPCallback callback) {
        PPLog.e("[Onestore_retryUnfinishedTransaction(callback)]");

        final PPCore ppCore = PPCore.getInstance();
        // Without a core the callback gets null at once, which marks failure rather than an empty
        // result.
        if (ppCore == null) {
            PPLog.e("[onestore_retryUnfinishedTransaction(callback)] ppCore or ppImpl is null");
            JSONManager.invokeOnRetryPurchase(null, callback);
            return;
        }

        // The cast assumes a String license key. Any other type throws ClassCastException before
        // the callback is ever invoked.
        Map<String, Object> conf = PPImpl.getInstanceIfValid().getPurchaseInitMap();
        final PurchaseClient mPurchaseClient = new PurchaseClient(ppCore.getCtx(), (String) conf.get("android_onestore_license_key")); //여기 인앱키

        // connect is asynchronous, so the callback is always invoked later from a listener, except
        // for the null-core and exception paths.
        mPurchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] Service connected");
                //구매 가능 여부를 확인
                mPurchaseClient.isBillingSupportedAsync(5, new PurchaseClient.BillingSupportedListener() {	//응용프로그램 버전 int apiVersion,
                    @Override
                    public void onSuccess() {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] SupportedAsync success");
                        // Lists only IN_APP purchases, which matches the no-argument variant.
                        mPurchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(),
                                new PurchaseClient.QueryPurchaseListener() {
                                    @Override
                                    public void onSuccess(final List<PurchaseData> purchaseDataList, String productType) {
                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());

                                        String orderId = "";
                                        String purchaseId = "";
                                        String productId = "";
                                        String packageStr = "";
                                        JSONObject obj = new JSONObject();
                                        JSONArray array = new JSONArray();

                                        // With nothing pending the callback gets an empty list
                                        // and the server is never called.
                                        if(purchaseDataList.isEmpty()) {
                                            JSONManager.invokeOnRetryPurchase(new ArrayList<Map<String, Object>>(), callback);
                                            return;
                                        }

                                        // Builds the same per-order JSON as the no-argument
                                        // variant, one object per pending purchase, into the
                                        // shared array.
                                        for (PurchaseData item : purchaseDataList) {

                                            orderId = item.getOrderId();
                                            purchaseId = item.getPurchaseId();
                                            productId = item.getProductId();//SKU
                                            packageStr = item.getPackageName();

                                            try {
                                                JSONObject jo = new JSONObject();
                                                try {
                                                    // Reads the config map again for each order. The
                                                    // license key is not used here, only the application
                                                    // id.
                                                    Map<String, Object> conf = PPImpl.getInstanceIfValid().getPurchaseInitMap();
                                                    jo.put("appId", PPCore.getInstance().getConfig().appId);
                                                    jo.put("onestore_app_id", (String) conf.get("android_onestore_application_id")); 	//원스토어에 등록된 어플리케이션 ID
                                                    jo.put("storeId", productId);
                                                    jo.put("orderId", orderId);
                                                    jo.put("purchaseId", purchaseId);
                                                    jo.put("packageName", packageStr);
                                                    jo.put("storeInAppId",(String) conf.get("android_onestore_application_id"));

                                                }catch(Exception ee) {
                                                    ee.printStackTrace();
                                                    PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] JSONObject put catch1 "+ ee.toString());
                                                    JSONManager.invokeOnRetryPurchase(null, callback);
                                                    return;
                                                }
                                                array.put(jo);

                                                // Rewraps the same growing array each pass, so after
                                                // the last item obj holds every order under
                                                // "orders".
                                                obj = new JSONObject();
                                                obj.put("orders", array);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] JSONObject put catch2 "+ e.toString());
                                                JSONManager.invokeOnRetryPurchase(null, callback);
                                                return;
                                            }
                                        }

                                        // One server request covers the whole batch. Its result
                                        // list is turned into maps that are delivered together.
                                        PPCore.getInstance().requestOnestoreVerifyAfterPaymentV5(obj.toString(), new ApiCallbackAdapter<List<IAPResult>>() {
                                            @Override
                                            public void onSuccess(List<IAPResult> result) {
                                                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] success");
                                                // An empty server result gives the callback null,
                                                // not an empty list. That differs from the case of
                                                // no pending purchases above.
                                                if (result.isEmpty()) {
                                                    PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] result is null");
                                                    JSONManager.invokeOnRetryPurchase(null, callback);
                                                    return;
                                                }
                                                // Collects one map per verification result in the
                                                // order the server returned them, so failed items
                                                // are included along with successful ones.
                                                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                                                for (IAPResult purchaseInfo : result) {
                                                    PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] : " + result.toString());
                                                    // Failed items are tested first here, but the
                                                    // mapping matches the no-argument variant: failure
                                                    // with nonzero wrongMember, failure with zero, and
                                                    // success.
                                                    if (!purchaseInfo.getResult()) {
                                                        PPLog.d("RetryUnfinishedRegisterMarketV3 result false! productId:" + purchaseInfo.getProductId());
                                                        if (purchaseInfo.getWrongMember() != 0L) {
                                                            // A nonzero wrongMember becomes the wrong-member
                                                            // code plus its decimal string; for example 7
                                                            // becomes "7".
                                                            list.add(JSONManager.makePurchaseItem_onestore(purchaseInfo.getProductId(),"",purchaseInfo.getProductType(),purchaseInfo.getPayId(),purchaseInfo.getDeveloperPayload(),purchaseInfo.getUserPayload(), purchaseInfo.getPurchaseToken(), purchaseInfo.getTime(), false, purchaseInfo.getOrderId(), purchaseInfo.getPurchaseId(), PayErrorCode.API_ERR_PAY_WRONG_MEMBER.code, String.valueOf(purchaseInfo.getWrongMember())));
                                                        }
                                                        else
                                                        {
                                                            // Failure with wrongMember 0 gets API_ERR_PAY_VERIFY
                                                            // and an empty detail.
                                                            list.add(JSONManager.makePurchaseItem_onestore(purchaseInfo.getProductId(),"",purchaseInfo.getProductType(),purchaseInfo.getPayId(),purchaseInfo.getDeveloperPayload(),purchaseInfo.getUserPayload(), purchaseInfo.getPurchaseToken(), purchaseInfo.getTime(), false, purchaseInfo.getOrderId(), purchaseInfo.getPurchaseId(), PayErrorCode.API_ERR_PAY_VERIFY.code, ""));
                                                        }
                                                    } else {
                                                        // A successful item carries empty error code and
                                                        // detail strings.
                                                        list.add(JSONManager.makePurchaseItem_onestore(purchaseInfo.getProductId(),"",purchaseInfo.getProductType(),purchaseInfo.getPayId(),purchaseInfo.getDeveloperPayload(),purchaseInfo.getUserPayload(), purchaseInfo.getPurchaseToken(), purchaseInfo.getTime(), false, purchaseInfo.getOrderId(), purchaseInfo.getPurchaseId(), "", ""));
                                                    }
                                                }
                                                // The callback is invoked once with the full list
                                                // after every result has been mapped.
                                                JSONManager.invokeOnRetryPurchase(list, callback);
                                            }

                                            @Override
                                            public void onError(Throwable e)
                                            {
                                              	// On a server error the callback gets null. None of
                                              	// the orders that were sent are reported
                                              	// individually.
                                              	PPLog.e(e.toString());
                                              	PPLog.e("[onestore_retryUnfinishedTransaction(callback)_NeonVerify] fail " + e.toString());
                                                JSONManager.invokeOnRetryPurchase(null, callback);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(IapResult result) {
                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 원스토어 미지급 상품 조회에 실패하였습니다. " + result.toString());
                                        // A failed query gives the callback null without a server
                                        // call.
                                        JSONManager.invokeOnRetryPurchase(null, callback);
                                    }

                                    @Override
                                    public void onErrorRemoteException() {
                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 원스토어 통신에 실패하였습니다.");
                                        // A remote failure during the query gives the callback
                                        // null.
                                        JSONManager.invokeOnRetryPurchase(null, callback);
                                    }

                                    @Override
                                    public void onErrorSecurityException() {
                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 비정상 앱결제가 요청되었습니다.");
                                        // A security exception during the query gives the callback
                                        // null.
                                        JSONManager.invokeOnRetryPurchase(null, callback);
                                    }

                                    @Override
                                    public void onErrorNeedUpdateException() {
                                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_queryAsync] 원스토어 앱 업데이트가 필요합니다.");
                                        // A required store update during the query gives the
                                        // callback null.
                                        JSONManager.invokeOnRetryPurchase(null, callback);
                                    }
                                });
                    }

                    @Override
                    public void onError(IapResult result) {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 원스토어 서비스 지원에 실패하였습니다. " + result.toString());
                        // A billing support failure gives the callback null, and no query is made.
                        JSONManager.invokeOnRetryPurchase(null, callback);
                    }

                    @Override
                    public void onErrorRemoteException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 원스토어 서비스와 연결을 할 수 없습니다");
                        // If the store service cannot be reached during the support check, the
                        // callback gets null.
                        JSONManager.invokeOnRetryPurchase(null, callback);
                    }

                    @Override
                    public void onErrorSecurityException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 비정상 앱에서 결제가 요청되었습니다");
                        // A security exception during the support check gives the callback null.
                        JSONManager.invokeOnRetryPurchase(null, callback);
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        PPLog.e("[onestore_retryUnfinishedTransaction(callback)_support] 원스토어 앱 업데이트가 필요합니다.");
                        // A required store update during the support check gives the callback
                        // null.
                        JSONManager.invokeOnRetryPurchase(null, callback);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] Service disconnected");
                // A disconnect gives the callback null, so the caller treats it as a failure.
                JSONManager.invokeOnRetryPurchase(null, callback);
            }

            @Override
            public void onErrorNeedUpdateException() {
                PPLog.e("[onestore_retryUnfinishedTransaction(callback)_connect] connect " + "onError, 원스토어 서비스앱의 업데이트가 필요합니다.");
                // If the store service app needs an update before connecting, the callback gets
                // null.
                JSONManager.invokeOnRetryPurchase(null, callback);
            }
        });
    }

    /**
     * Runs two independent, asynchronous steps: it tells the server the purchase identified by
     * payId is finished, and it consumes the store purchase whose order id equals orderId.
     * Outcomes of both are only logged, and nothing reports back to the caller.
     */
    public static void finishPuchase(final String orderId, final String payId) {

        PPLog.e("[onestore_finish]");

        PPLog.e("[onestore_finish_consumeAsync] 인자로 들어온 "+ orderId);

        final PPCore ppCore = PPCore.getInstance();
        // Without a core neither step runs. This path sends the same retry-end delegate
        // notification that retryUnfinishedTransaction() uses.
        if (ppCore == null) {
            PPLog.e("[onestore_finish] ppCore or ppImpl is null");
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        // A null payId skips the server call only, and store consumption below still runs. The
        // server call does not wait for the store side, so the two may complete in either order.
        if(payId != null) {
            PPCore.getInstance().finishPurchase(payId, new ApiCallbackAdapter<Boolean>(){
                @Override
                public void onError(Throwable throwable) {
                    // The super calls keep the adapter's base handling in addition to the log
                    // line.
                    super.onError(throwable);
                    PPLog.e("[onestore_finish_neonserver] Onestore finishPurchase error! pay_id:" + payId);
                }
                @Override
                public void onSuccess(Boolean result) {
                    super.onSuccess(result);
                    PPLog.e("[onestore_finish_neonserver] Onestore finishPurchase success! pay_id:" + payId);
                }
            });
        }

        // 마켓에서 지급 하는 아이템 마무리 하기
        try {
            PPLog.e("[onestore_finish_line_1]");

            // Catches exceptions from the config lookup, the String cast, client creation and the
            // connect call, and logs them. Store consumption is then skipped, while a server call
            // already started still runs.
            Map<String, Object> conf = PPImpl.getInstanceIfValid().getPurchaseInitMap();
            PPLog.e("[onestore_finish_line_2]");
            final PurchaseClient mPurchaseClient = new PurchaseClient(ppCore.getCtx(), (String) conf.get("android_onestore_license_key")); //여기 인앱키
            PPLog.e("[onestore_finish_line_3]");

            //구매 가능 여부를 확인
            mPurchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
                @Override
                public void onConnected() {
                    PPLog.e("[onestore_finish_line_4]");
                    // Billing support is checked before any query or consume. Its failure
                    // callbacks only log, so the purchase stays unconsumed in the store.
                    mPurchaseClient.isBillingSupportedAsync(5, new PurchaseClient.BillingSupportedListener() {
                        @Override
                        public void onSuccess() {
                            PPLog.e("[onestore_finish_line_5]");
                            if(mPurchaseClient == null) {
                                PPLog.e("[onestore_finish_support] PurchaseClient is not initialized");
                                return;
                            }

                            // consumeAsync needs the store's PurchaseData object, not just an id,
                            // so the pending in-app purchases are listed to find it.
                            mPurchaseClient.queryPurchasesAsync(5, IapEnum.ProductType.IN_APP.getType(), new PurchaseClient.QueryPurchaseListener() {
                                @Override
                                public void onSuccess(List<PurchaseData> list, String s) {
                                    PPLog.e("[onestore_finish_line_6]");
                                    for(PurchaseData data : list) {
                                        // Matches by exact string equality on the order id, and a
                                        // null orderId never matches. Every matching entry is
                                        // consumed, so a duplicate order id would be consumed more
                                        // than once.
                                        if(data.getOrderId().equals(orderId)) {
                                            // The consume outcome is only logged. A failure leaves
                                            // the purchase pending, where a later
                                            // retryUnfinishedTransaction query would find it
                                            // again.
                                            mPurchaseClient.consumeAsync(5, data, new PurchaseClient.ConsumeListener() {
                                                @Override
                                                public void onSuccess(PurchaseData purchaseData) {
                                                    PPLog.e("[onestore_finish_consumeAsync] Consume success!!!~");
                                                }

                                                @Override
                                                public void onError(IapResult iapResult) {
                                                    PPLog.e("[onestore_finish_consumeAsync] " + iapResult.toString());
                                                }

                                                @Override
                                                public void onErrorRemoteException() {
                                                    PPLog.e("[onestore_finish_consumeAsync] 원스토어 원격 통신 실패");
                                                }

                                                @Override
                                                public void onErrorSecurityException() {
                                                    PPLog.e("[onestore_finish_consumeAsync] 원스토어 보안 검증 실패");
                                                }

                                                @Override
                                                public void onErrorNeedUpdateException() {
                                                    PPLog.e("[onestore_finish_consumeAsync] 원스토어 업데이트 요망");
                                                }


                                            });
                                        }
                                        else {
                                            // Logs once for each non-matching entry. A list of
                                            // three with one match logs twice, and an empty list
                                            // logs nothing at all.
                                            PPLog.e("[onestore_finish_consumeAsync] " + orderId);
                                            PPLog.e("[onestore_finish_consumeAsync] 일치하는 orderId가 없다");
                                        }
                                    }
                                }

                                @Override
                                public void onError(IapResult iapResult) {
                                    // If the query fails, the purchase cannot be located, so it is
                                    // not consumed in this call.
                                    PPLog.e("[onestore_finish_queryPurchase] " + iapResult.toString());
                                }

                                @Override
                                public void onErrorRemoteException() {
                                    // A remote failure during the query also leaves the purchase
                                    // unconsumed.
                                    PPLog.e("[onestore_finish_queryPurchase] 원스토어 원격 통신 실패");
                                }

                                @Override
                                public void onErrorSecurityException() {
                                    // A security exception during the query leaves the purchase
                                    // unconsumed.
                                    PPLog.e("[onestore_finish_queryPurchase] 원스토어 보안 검증 실패");
                                }

                                @Override
                                public void onErrorNeedUpdateException() {
                                    // A required store update during the query leaves the purchase
                                    // unconsumed.
                                    PPLog.e("[onestore_finish_queryPurchase] 원스토어 업데이트 요망");
                                }
                            });

                        }

                        @Override
                        public void onError(IapResult iapResult) {
                            // Billing support failed, so no query or consume is attempted.
                            PPLog.e("[onestore_finish_support] onError, " + iapResult.toString());

                        }

                        @Override
                        public void onErrorRemoteException() {
                            // The store service could not be reached during the support check, so
                            // nothing is consumed.
                            PPLog.e("[onestore_finish_support] 원스토어 서비스와 연결을 할 수 없습니다");
                        }

                        @Override
                        public void onErrorSecurityException() {
                            // A security exception during the support check stops consumption.
                            PPLog.e("[onestore_finish_support] 비정상 앱에서 결제가 요청되었습니다");
                        }

                        @Override
                        public void onErrorNeedUpdateException() {
                            // A required store update during the support check stops consumption.
                            PPLog.e("[onestore_finish_support] 원스토어앱 업데이트가 필요합니다.");
                        }
                    });
                }

                @Override
                public void onDisconnected() {

                    // A disconnect is only logged, and the purchase stays unconsumed.
                    PPLog.e("[onestore_finish_connect] 바인딩 실패");
                }

                @Override
                public void onErrorNeedUpdateException() {

                    // If the store service app needs an update before connecting, consumption
                    // stops and the event is only logged.
                    PPLog.e("[onestore_finish_connect] 원스토어앱 업데이트가 필요합니다.");
                }
            });
        } catch (Exception e) {
            // Failures here are logged only, and the caller gets no signal that consumption did
            // not start.
            e.printStackTrace();
            PPLog.e(e.toString());
            PPLog.e("[Onestore finish] Exception");
        }
    }
}
