/*
 * Connects a game to Google Play: it runs Play Billing purchases, Google ID sign-in through
 * Credential Manager, the in-app review prompt and the Play Store page. init reads the product ids
 * and options from the extend JSON, fills the product lists and map, starts fetching product
 * details into productDetailsCache, and schedules checks for earlier purchases. pay makes sure the
 * details are cached and the billing client is connected, then launchOrderProcess opens the
 * purchase sheet. The results come back through onPurchasesUpdated, which passes each product to
 * handleInappPurchase or handleSubPurchase. Those either verify the purchase with the server
 * through RetrofitClient or go straight to consume or acknowledge, and the outcome is reported to
 * channelListener. Connection checks, the delayed purchase checks and the credential callbacks all
 * run on one single-thread scheduler, and init must run first because it sets activity.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.channel.IBChannel;
import com.ey.sdk.google.pay.billing.ApiService;
import com.ey.sdk.google.pay.billing.BillingConnectListener;
import com.ey.sdk.google.pay.billing.GoogleProductInfo;
import com.ey.sdk.google.pay.billing.GoogleSubscriptionInfo;
import com.ey.sdk.google.pay.billing.ProductsInfoListener;
import com.ey.sdk.google.pay.billing.RetrofitClient;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the billing client's purchase listener as well, and every client it builds registers
 * this object, so each purchase outcome after launchBillingFlow arrives in onPurchasesUpdated.
 */
public class GooglePay extends IBChannel implements PurchasesUpdatedListener {

    /**
     * Set by init and used to build the billing client, launch the billing and review flows, show
     * toasts, read the package name and open preferences.
     */
    public Activity activity;
    public BillingClient billingClient;
    /**
     * Set right before launchOrderProcess runs. Failures reported by onPurchasesUpdated and
     * handlePurchase are tied to it, and it can still be null if no pay call has happened yet.
     */
    public EasyOrder pendingOrder;
    /**
     * Only read in pay, where true shows an upgrade toast; the purchase still goes ahead.
     */
    public boolean playStoreOutdated;

    /**
     * Maps each configured product id to its config entry with its type. It is used to find the
     * type when no details are cached yet. If an id appears in both config lists, the subs entry
     * overwrites the map value but stays in both lists.
     */
    public final ConcurrentHashMap<String, GoogleProductInfo> productInfoMap = new ConcurrentHashMap<>();
    public final ArrayList<GoogleProductInfo> inappProducts = new ArrayList<>();
    public final ArrayList<GoogleProductInfo> subsProducts = new ArrayList<>();

    /**
     * When true, purchases skip server verification and go straight to consume or acknowledge.
     * init and pay force it to true whenever the base URL is empty.
     */
    public boolean skipPayCheck = false; // 是否跳过支付校验
    public boolean queryingSubsPurchases = false;
    public boolean queryingInappPurchases = false;
    /**
     * Becomes true after init's delayed purchase check or after the first purchase update. Until
     * then, onResume schedules nothing.
     */
    public boolean orderCheckReady = false; // onResume 时是否需要查询历史支付订单 补发

    /**
     * Product id to Play ProductDetails. fetchProductsInfo treats a missing id as the signal to
     * refetch. pay, launchOrderProcess, handlePurchase, getProductInfo and notifyPaySuccess read
     * it, and updateProductInfo replaces single entries.
     */
    public final ConcurrentHashMap<String, ProductDetails> productDetailsCache = new ConcurrentHashMap<>();
    /**
     * Counts consecutive connection failures inside checkInternalBillingClient and is reset to
     * zero on a successful connection.
     */
    public int connectRetryCount = 0;
    /**
     * Read only by getAllSubInfo to build the subscription snapshot.
     */
    public final ConcurrentHashMap<String, GoogleSubscriptionInfo> subStatusMap = new ConcurrentHashMap<>();
    /**
     * Listeners waiting for the billing connection; they are drained on success or on the final
     * failure. Because it is a set, adding the same listener instance twice only calls it once.
     */
    public final HashSet<BillingConnectListener> pendingConnectCallbacks = new HashSet<>();
    /**
     * A single thread, so checkBillingClient bodies, the delayed purchase checks and the
     * credential callbacks run one at a time in the order they were submitted.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Results from fetching in-app products reach channelListener only after the game calls
     * queryProducts; this class never clears it once it is set.
     */
    public boolean inappQueryRequested = false;
    /**
     * Same gate for subscription results, set by querySubStatus.
     */
    public boolean subQueryRequested = false;
    public boolean requireGoogleLogin = false; // 是否需要使用google一键登录
    public String serverClientId; // 服务端Id
    public CredentialManager credentialManager;
    /**
     * When true, startGoogleSignIn fails at once with an empty user; login resets it before every
     * attempt.
     */
    public boolean noMatchedCredential = false; // 没有匹配的登录凭据

    /**
     * Caps getProductInfo's automatic refetches at three; in this class it is only ever
     * incremented.
     */
    public int productInfoRetry = 0;

    /**
     * Adds the "[GooglePay]" tag so every line from this class can be filtered in the log.
     */
    public static void logInfo(String msg) {
        Log.i("[GooglePay] " + msg);
    }

    // 在 BillingClient 重连时回调
    public void checkBillingClient(BillingConnectListener listener) {

        // Running on the single scheduler thread keeps two callers' check-then-queue steps from
        // overlapping.
        scheduler.execute(() -> {
            try {
                if (billingClient != null) {
                    logInfo("billingClient isReady=" + billingClient.isReady());
                    if (billingClient.isReady()) {
                        if (listener != null) {
                            listener.onConnectSuccess(billingClient);
                        }
                        return;
                    }
                }

                // The listener is queued before the CONNECTING test, so a caller that arrives
                // while a connection is in progress is still told when it ends.
                if (listener != null) {
                    pendingConnectCallbacks.add(listener);
                }

                // Another startConnection is not issued while one is in flight; the running
                // attempt drains the queue. A null client falls through to
                // checkInternalBillingClient, which builds one.
                if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                    logInfo("正在链接Google商店中。 ");
                    return;
                }
                checkInternalBillingClient();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds the client lazily and connects it. A wrapper listener retries once on failure; on the
     * second failure it rebuilds the client and fails every queued caller. Example: the first
     * failure raises the count from 0 to 1, and since 1 < 2 it retries. The second raises it to 2
     * and gives up. The count is not reset on giving up, so later failures skip the retry until a
     * success resets it.
     */
    public void checkInternalBillingClient() {
        try {
            if (billingClient == null) {
                // Built with this object as its purchase listener, so purchase results land in
                // onPurchasesUpdated.
                billingClient = BillingClient.newBuilder(activity)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();

            }
            BillingConnectListener reconnectListener = new BillingConnectListener() {
                @Override
                public void onConnectFailed() {
                    try {
                        connectRetryCount++;
                        // A retry reuses the same client object and calls startConnection on it
                        // again.
                        if (connectRetryCount < 2) {
                            checkInternalBillingClient();
                        } else {
                            // 尝试初始化billing
                            billingClient = BillingClient.newBuilder(activity)
                                    .setListener(GooglePay.this)
                                    .enablePendingPurchases()
                                    .build();

                            // Every waiting caller gets a failure, and the set is then emptied so
                            // none of them is called twice.
                            for (BillingConnectListener callback : pendingConnectCallbacks) {
                                callback.onConnectFailed();
                            }
                            pendingConnectCallbacks.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectSuccess(BillingClient billingClient) {
                    try {
                        // Clearing the counter gives the next disconnect its one retry again.
                        connectRetryCount = 0;

                        for (BillingConnectListener callback : pendingConnectCallbacks) {
                            callback.onConnectSuccess(billingClient);
                        }

                        pendingConnectCallbacks.clear();
                    } catch (Exception e) {
                        logInfo("checkInternalBillingClient onConnectSuccess 异常。 " + e);
                    }
                }
            };

            // An already-ready client skips startConnection and drains the queue straight away.
            boolean ready = billingClient.isReady();
            if (ready) {
                reconnectListener.onConnectSuccess(billingClient);
            } else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        try {
                            // Only OK counts as connected; any other setup code goes down the
                            // retry or fail path.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                reconnectListener.onConnectSuccess(billingClient);
                            } else {
                                reconnectListener.onConnectFailed();
                            }
                        } catch (Exception e) {
                            logInfo("checkInternalBillingClient onBillingSetupFinished 异常。 " + e);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        try {
                            reconnectListener.onConnectFailed();
                        } catch (Exception e) {
                            logInfo("checkInternalBillingClient onBillingServiceDisconnected 异常。 " + e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads optional keys from extend, registers the configured product ids, starts fetching
     * product details and subscription status, and schedules the first in-app purchase check. Any
     * exception in the parsing step is logged, and the delayed check is still scheduled.
     */
    @Override
    public void init(Context context, JSONObject extend) {
        // The cast is outside the try, so a Context that is not an Activity throws to the caller.
        activity = (Activity) context;

        try {
            if (extend.has("isSkipPayCheck")) {
                skipPayCheck = extend.optBoolean("isSkipPayCheck");
            }

            if (extend.has("isReqGoogleLogin")) {
                // 是否需要使用googleLogin
                requireGoogleLogin = extend.optBoolean("isReqGoogleLogin");
            }

            if (extend.has("serverClientId")) {
                serverClientId = extend.optString("serverClientId");
            }

            // The credential manager exists only when login is enabled and a server client id was
            // given; otherwise login returns an empty user at once.
            if (requireGoogleLogin && !TextUtils.isEmpty(serverClientId)) {
                serverClientId = serverClientId.trim();
                credentialManager = androidx.credentials.CredentialManager.Companion.create(activity);
            }

            logInfo("login =========================== google login:" + requireGoogleLogin + ", serverClientId=" + serverClientId);

            // The assignment inside the condition stores the raw base_url first; only a non-empty
            // value is then trimmed.
            if (extend.has("base_url") && !TextUtils.isEmpty(RetrofitClient.baseUrl = extend.optString("base_url"))) {
                RetrofitClient.baseUrl = RetrofitClient.baseUrl.trim();
            }

            // No verification server is configured, so purchases are consumed or acknowledged
            // without server checks.
            if (TextUtils.isEmpty(RetrofitClient.baseUrl)) {
                skipPayCheck = true;
            }

            logInfo("isSkipPayCheck=" + skipPayCheck + ", url domainName=" + RetrofitClient.baseUrl);

            // Parses a comma list. Example: " a, b,,c " is trimmed to "a, b,,c" and split into
            // "a", " b", "" and "c". Each part is trimmed and the empty one is skipped, giving
            // entries a, b and c.
            if (extend.has("productInapp") && !TextUtils.isEmpty(extend.optString("productInapp"))) {
                String inappList = extend.getString("productInapp").trim();
                String[] inappIdList = inappList.split(",");
                for (String inappID : inappIdList) {
                    if (inappID != null) {
                        inappID = inappID.trim();
                        if (!TextUtils.isEmpty(inappID)) {
                            GoogleProductInfo pti = new GoogleProductInfo();
                            pti.productId = inappID;
                            pti.productType = "inapp";
                            inappProducts.add(pti);
                            productInfoMap.put(inappID, pti);

                        }
                    }

                }
                logInfo("init inappIdList=" + Arrays.toString(inappIdList));
            }
            if (extend.has("productSub") && !TextUtils.isEmpty(extend.optString("productSub"))) {
                String subsList = extend.getString("productSub").trim();
                String[] subsIdList = subsList.split(",");
                for (String subsID : subsIdList) {
                    if (subsID != null) {
                        subsID = subsID.trim();
                        if (!TextUtils.isEmpty(subsID)) {
                            GoogleProductInfo pti = new GoogleProductInfo();
                            pti.productId = subsID;
                            pti.productType = "subs";
                            subsProducts.add(pti);
                            productInfoMap.put(subsID, pti);

                        }
                    }

                }
                logInfo("init subsIdList=" + Arrays.toString(subsIdList));
            }


            // Product details are requested before the subscription status check, and both go
            // through the same connection queue.
            queryAllProducts();


            // 主动查询订阅状态
            if (subsProducts.isEmpty()) {
                logInfo("subsProductList isEmpty");

            } else {
                logInfo("start queryPurchasesForSUBS");

                // Fetches subscription details first and then hands the outcome to
                // SUBSHandlePreOrder.
                fetchProductsInfo("subs", new SUBSHandlePreOrder(this));

            }

        } catch (Exception e) {
            logInfo("Google Init except!!! " + e);
        }

        // Runs 5 * 4 = 20 seconds after init. orderCheckReady is set even when there are no in-app
        // products, which turns on the re-checks in onResume.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                logInfo("startOrderCheck 开始查询购买情况");

                if (inappProducts.isEmpty()) {
                    logInfo("inappProductList isEmpty");
                } else {
                    logInfo("start queryPurchasesForINAPP");

                    fetchProductsInfo("inapp", new INAPPHandlePreOrder(GooglePay.this));

                }
                orderCheckReady = true;
            }
        }, 5 * 4L, TimeUnit.SECONDS);

    }

    /**
     * After the first check has run, each resume schedules another in-app purchase check 3 seconds
     * later. This picks up purchases completed while the app was in the background.
     */
    @Override
    public void onResume() {
        logInfo("onResume");
        if (orderCheckReady) {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    if (inappProducts.isEmpty()) {
                        logInfo("inappProductList isEmpty");
                    } else {
                        logInfo("start queryPurchasesForINAPP");

                        fetchProductsInfo("inapp", new INAPPHandlePreOrder(GooglePay.this));
                    }
                }
            }, 3L, TimeUnit.SECONDS);
        }
    }

    /**
     * Asks Play for a ReviewInfo and, if one comes back, launches the review flow. The completion
     * of the launch is only logged and its result is not inspected.
     */
    @Override
    public void showReviewAlert() {
        logInfo("showReviewAlert: try");
        try {
            final ReviewManager manager = ReviewManagerFactory.create(activity);

            manager.requestReviewFlow().addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        final ReviewInfo reviewInfo = task.getResult();
                        if (reviewInfo != null) {
                            logInfo("showReviewAlertReady");

                            final Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task2 -> logInfo("showReviewAlert success"));
                        }
                    } else {
                        logInfo("showReviewAlertFail");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the Play Store details page for the given package, or for this app's own package when
     * the argument is empty. It targets the Play Store app directly; if that fails to start, the
     * exception is caught and logged.
     */
    @Override
    public void startAppStore(String packageName) {

        try {
            String mgsPackName = activity.getPackageName();

            if (TextUtils.isEmpty(packageName)) {
                packageName = mgsPackName;
            }

            logInfo("startAppStore:" + packageName);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage("com.android.vending"); //google play
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("startAppStore: false" + e);
        }

    }

    /**
     * Sets the flag first, so that this fetch and every later one report their result to
     * channelListener.
     */
    @Override
    public void queryProducts() {
        logInfo("start queryProducts");
        inappQueryRequested = true;
        queryAllProducts();
    }

    /**
     * Chooses where to start a product details fetch. With both types configured, it starts with
     * inapp under InappAndSubsQueryListener; with one type, it fetches that type under
     * ProductsQueryResultListener. With none configured, it returns without calling any listener.
     */
    public final void queryAllProducts() {
        logInfo("queryProducts isReq=" + inappQueryRequested);

        ProductsInfoListener listener;
        String productType;

        if (!inappProducts.isEmpty() && !subsProducts.isEmpty()) {

            listener = new InappAndSubsQueryListener(this);
            productType = "inapp";
        } else if (!inappProducts.isEmpty()) {
            listener = new ProductsQueryResultListener(this);
            productType = "inapp";
        } else if (!subsProducts.isEmpty()) {
            listener = new ProductsQueryResultListener(this);
            productType = "subs";
        } else {
            return;
        }
        fetchProductsInfo(productType, listener);

    }

    /**
     * Sends nothing unless the game asked for products through queryProducts.
     */
    public void notifyInappQueryResult(boolean success) {
        if (channelListener != null && inappQueryRequested) {
            channelListener.onQueryResult("inapp", success);
        }
    }

    /**
     * Reports the type as "sub", not the "subs" used elsewhere in this class.
     */
    public void notifySubQueryResult(boolean success) {
        if (channelListener != null && subQueryRequested) {
            channelListener.onQueryResult("sub", success);
        }
    }

    /**
     * Starts a purchase. A cached product goes straight to connect-and-launch. An uncached but
     * configured product has its type's details fetched first. An id missing from the config fails
     * at once with "Failed Inconsistent product IDs".
     */
    @Override
    public void pay(EasyOrder order) {

        try {
            logInfo(this + " 开始谷歌内购 " + order.toString());

            // Checked again here because the base URL may have been cleared after init.
            if (!skipPayCheck && TextUtils.isEmpty(RetrofitClient.baseUrl)) {
                skipPayCheck = true;
            }

            if (playStoreOutdated) {

                // Toasts must be shown on the main thread, and pay may be called from any thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            Toast.makeText(activity, "Please upgrade Google Play Store to the latest version.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            if (productDetailsCache.containsKey(order.getProductID())) {
                // 在缓存中获取商品
                checkBillingClient(new BillingConnectListener() {
                    @Override
                    public void onConnectFailed() {

                    }

                    @Override
                    public void onConnectSuccess(BillingClient billingClient) {
                        // pendingOrder is set only once the connection is confirmed, right before
                        // the launch that uses it.
                        pendingOrder = order;
                        launchOrderProcess();
                    }
                });

            } else {
                // 尝试从map本地信息获取productID
                GoogleProductInfo pti = productInfoMap.get(order.getProductID());
                if (pti != null) {
                    // This callback can run synchronously with true when every id of that type is
                    // already cached.
                    fetchProductsInfo(pti.productType, info -> {
                        if (info) {
                            checkBillingClient(new BillingConnectListener() {
                                @Override
                                public void onConnectFailed() {

                                }

                                @Override
                                public void onConnectSuccess(BillingClient billingClient) {
                                    pendingOrder = order;
                                    launchOrderProcess();
                                }
                            });
                        } else {
                            // False means no ids of that type are configured or the details fetch
                            // did not succeed.
                            notifyPayFailed(order, null, "Failed to obtain product information");
                        }
                    });

                } else {
                    logInfo("打包参数的商品ID跟CP传入的商品ID不对应");
                    notifyPayFailed(order, null, "Failed Inconsistent product IDs");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(order,null, e.getMessage());
        }

    }

    /**
     * Needs pendingOrder to be set and billingClient to be connected. An inapp product is sent
     * with its details alone. A subscription also needs an offer token: the order's own token if
     * it is non-empty, or else the last offer's token. Example: offers [A, B, C] and no order
     * token give C's token. A subscription with no offers fails before launching.
     */
    private void launchOrderProcess() {
        try {
            ProductDetails dti = productDetailsCache.get(pendingOrder.getProductID());

            if (dti != null) {
                String otoken = null;
                BillingFlowParams.ProductDetailsParams productDetailsParams;
                if (Objects.equals(dti.getProductType(), "inapp")) {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(dti).build();
                } else {
                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = dti.getSubscriptionOfferDetails();
                    if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                        if (pendingOrder.getOfferToken() != null) {
                            otoken = pendingOrder.getOfferToken();
                        }
                        if (TextUtils.isEmpty(otoken)) {
                            otoken = offerDetailsList.get(offerDetailsList.size() - 1).getOfferToken();
                        }
                        productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(dti).setOfferToken(otoken).build();
                    } else {
                        notifyPayFailed(pendingOrder, null, "failed to get offerToken");
                        return;
                    }
                }

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(productDetailsParams);

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList);

                logInfo("开始拉起支付界面 productId= " + pendingOrder.getProductID() + ", offerToken=" + otoken + " ,productDetailsParamsList=" + productDetailsParamsList);

                if (pendingOrder.getCpOrderID() != null) {
                    try {
                        String cpOrderId = pendingOrder.getCpOrderID();
                        builder.setObfuscatedAccountId(cpOrderId).setObfuscatedProfileId(cpOrderId);

                        logInfo("传递了cpOrderID参数！" + cpOrderId);
                    } catch (Exception e) {
                        logInfo("传递cpOrderID error= " + e);
                    }

                }

                // This code only covers opening the purchase sheet; the purchase outcome arrives
                // later in onPurchasesUpdated, so OK does nothing here.
                int rspCode = billingClient.launchBillingFlow(activity, builder.build()).getResponseCode();

                // Launch failures are reported with these codes: Billing unavailable as "3",
                // developer error as "5", user cancel as "-100", and any other non-OK code as "0".
                switch (rspCode) {
                    case BillingClient.BillingResponseCode.OK:
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        logInfo("支付错误码：Billing unavailable");
                        // 拉起google商店失败
                        notifyPayFailed(pendingOrder, "3", "Billing unavailable");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        logInfo("支付错误码：Developer error");
                        // 拉起google商店失败
                        notifyPayFailed(pendingOrder, "5", "Developer error");
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        logInfo("支付错误码：用户取消");
                        // 拉起google商店失败
                        notifyPayFailed(pendingOrder, "-100", "userCanceled");
                        break;
                    default:
                        logInfo("支付错误码：" + rspCode);
                        // 拉起google商店失败
                        notifyPayFailed(pendingOrder,  "0", "Already owned or error " + rspCode);
                        break;
                }
            } else {
                logInfo("拉起商店时未查询到商品信息");
                notifyPayFailed(pendingOrder,  null, "Product information not available");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 拉起google商店失败
            notifyPayFailed(pendingOrder,  null, e.getMessage());
        }
    }

    /**
     * Receives the result of every billing flow and purchase update. OK with a list passes each
     * purchase to handlePurchase. Anything else is reported as a failure against pendingOrder:
     * "-100" for a cancel, otherwise the numeric response code as a string.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Set here as well, so a purchase made before the 20-second init check still turns on the
        // resume checks.
        orderCheckReady = true;

        try {

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                logInfo("onPurchasesUpdated: 支付响应成功");

                // OK 后续处理
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else {
                // 支付失败处理
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    logInfo("onPurchasesUpdated: 用户取消购买 " + debugMessage);

                    notifyPayFailed(pendingOrder, "-100", "userCanceled");

                } else {
                    logInfo("onPurchasesUpdated: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);

                    notifyPayFailed(pendingOrder, responseCode + "", debugMessage);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(pendingOrder,null, e.getMessage());
        }

    }

    /**
     * Marks the order as failed and passes it, with a JSON string of code and msg, to
     * channelListener. A null order is replaced by a blank one. The given order is changed in
     * place: its token is cleared and its state set to false. Example: a null code with msg "x"
     * gives {"code":"-200","msg":"x"}.
     */
    public final void notifyPayFailed(EasyOrder order, String code, String msg) {

        if (order == null) {
            order = new EasyOrder();
            order.setProductID("");
            order.setCpOrderID("");
        }

        order.setToken("");
        order.setState(false);

        if (TextUtils.isEmpty(code)) {
            code = "-200";
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        logInfo("onInternalPayFailed " + channelListener);

        order.setCode(code);
        order.setMsg(msg);

        // Both values are non-null after the defaults above, so putOpt writes both keys.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("code", code);
            jsonObject.putOpt("msg", msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (channelListener != null) {
            String errString = jsonObject.toString();
            logInfo("支付失败回调信息=" + errString);


            channelListener.onPayFailed(order, errString);
        }
    }

    /**
     * Only purchases in the PURCHASED state are processed; pending ones are ignored here. Each
     * product in the purchase is typed from the details cache, or from the config map if it is not
     * cached. A product found in neither is skipped without any callback.
     */
    public final void handlePurchase(Purchase purchase) {

        try {
            logInfo("handlePurchase: PurchaseState=" + purchase.getPurchaseState() + " ,getProducts=" + purchase.getProducts());
            logInfo("handlePurchase: purchase=" + purchase);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                for (String productID : purchase.getProducts()) {
                    String productType = "";

                    ProductDetails dti = productDetailsCache.get(productID);

                    if (dti != null) {
                        // 在缓存中获取商品
                        productType = dti.getProductType();

                    } else {
                        // 尝试从map本地信息获取productID
                        GoogleProductInfo pti = productInfoMap.get(productID);
                        if (pti != null) {
                            productType = pti.productType;
                        }

                    }

                    if (!TextUtils.isEmpty(productType)) {
                        if ("subs".equals(productType)) {
                            handleSubPurchase(productID, purchase);

                        } else if ("inapp".equals(productType)) {
                            handleInappPurchase(productID, purchase);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(pendingOrder,null, e.getMessage());
        }

    }

    public final void handleInappPurchase(String productID, Purchase purchase) {

        String obfuscatedAccountId = null;

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            obfuscatedAccountId = accountIdentifiers.getObfuscatedProfileId();

        }
        EasyOrder order = new EasyOrder();
        order.setProductID(productID);
        order.setCpOrderID(obfuscatedAccountId);
        order.setProductType("inapp");
        order.setChOrderID(purchase.getOrderId());
        order.setToken(purchase.getPurchaseToken());

        if (skipPayCheck) {
            logInfo("inapp 不服务端校验");
            checkBillingClient(new InappConsumeListener(this, purchase, order));
            return;
        }

        try {
            ApiService apiService = RetrofitClient.getApiService();
            HashMap<String, String> params = new HashMap<>();
            params.put("packageName", activity.getPackageName());
            params.put("productId", productID);
            params.put("token", purchase.getPurchaseToken());
            // The timestamp is in milliseconds as a string. The signature is computed over the map
            // before the signature key is added.
            params.put("timestamp", System.currentTimeMillis() + "");

            try {
                params.put("signature", RetrofitClient.signParams(params));
                logInfo("校验的数据: " + params);

            } catch (Exception e) {
                // If signing throws, the request still goes out without a signature field.
                e.printStackTrace();
            }

            // The request gets its own copy of the parameters.
            apiService.getInAppPurchases(new HashMap<>(params)).enqueue(new InappValidateCallBack(this, purchase, order));
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(order,null, e.getMessage());
        }
    }

    /**
     * Matches handleInappPurchase, except that it sends the id under "subscriptionId", calls
     * getSubscription, and finishes through SubscriptionAcknowledgeListener or
     * SubscriptionValidateCallBack.
     */
    public final void handleSubPurchase(String productID, Purchase purchase) {

        String obfuscatedAccountId = null;

        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            obfuscatedAccountId = accountIdentifiers.getObfuscatedProfileId();

        }
        EasyOrder order = new EasyOrder();
        order.setProductID(productID);
        order.setCpOrderID(obfuscatedAccountId);
        order.setProductType("subs");
        order.setChOrderID(purchase.getOrderId());
        order.setToken(purchase.getPurchaseToken());

        if (skipPayCheck) {
            logInfo("subs 不服务端校验");
            checkBillingClient(new SubscriptionAcknowledgeListener(purchase, order, this, productID));
            return;
        }

        try {
            ApiService apiService = RetrofitClient.getApiService();
            HashMap<String, String> params = new HashMap<>();
            params.put("packageName", activity.getPackageName());
            params.put("subscriptionId", productID);
            params.put("token", purchase.getPurchaseToken());
            params.put("timestamp", System.currentTimeMillis() + "");

            try {
                params.put("signature", RetrofitClient.signParams(params));
                logInfo("订阅 校验数据: " + params);

            } catch (Exception e) {
                e.printStackTrace();
            }

            apiService.getSubscription(new HashMap<>(params)).enqueue(new SubscriptionValidateCallBack(purchase, order, this, productID));
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(order,null, e.getMessage());
        }
    }

    /**
     * Makes sure the details for every configured id of one type are cached, then calls back with
     * true or false. An unknown type or an empty list gives false synchronously, and a fully
     * cached list gives true synchronously. Otherwise the whole list is refetched after
     * connecting. Example: inapp [a, b] with only a cached refetches both a and b.
     */
    public final void fetchProductsInfo(String guessProductType, ProductsInfoListener listener) {
        ArrayList<GoogleProductInfo> productList = null;

        if (guessProductType.equals("inapp")) {
            productList = inappProducts;
        } else if (guessProductType.equals("subs")) {
            productList = subsProducts;
        }

        if (productList != null && !productList.isEmpty()) {
            // An empty cache means nothing has been fetched yet, so the per-id scan is skipped.
            boolean needUpdate = productDetailsCache.isEmpty();
            if (!needUpdate) {
                for (GoogleProductInfo pti : productList) {
                    ProductDetails dti = productDetailsCache.get(pti.productId);
                    if (dti == null) {
                        needUpdate = true;
                        break;
                    }
                }
            }

            if (needUpdate) {
                ArrayList<GoogleProductInfo> finalProductList = productList;

                checkBillingClient(new FetchProductsInfoListener(this, finalProductList, listener));
            } else {
                logInfo("fetchProductsInfo 存在缓存的商品详情信息 " + guessProductType);

                listener.onFetchProductsInfoResult(true);
            }
        } else {
            logInfo("fetchProductsInfo 没有商品信息 " + guessProductType);

            listener.onFetchProductsInfoResult(false);
        }

    }

    /**
     * Sets the report flag and fetches subscription status. With no subscriptions configured,
     * nothing is fetched or reported.
     */
    @Override
    public void querySubStatus() {
        logInfo("querySubStatus");
        subQueryRequested = true;
        if (subsProducts.isEmpty()) {
            logInfo("subsProductList isEmpty");

        } else {
            logInfo("start queryPurchasesForSUBS");

            fetchProductsInfo("subs", new SUBSHandlePreOrder(this));

        }
    }


    // 订阅状态快照获取
    @Override
    public String getAllSubInfo() {
        // Returns the subscription snapshot as a JSON object keyed by product id, for example
        // {"p1":{"productId":"p1","expireTime":...,"expireVaild":...}}. An empty map, or one where
        // every entry fails to serialize, returns an empty string.
        logInfo("start getAllSubInfo");

        String subInfoList = "";

        try {
            if (!subStatusMap.isEmpty()) {
                JSONObject subInfoJson = new JSONObject();

                for (GoogleSubscriptionInfo pti : subStatusMap.values()) {
                    try {
                        JSONObject cacheObj = new JSONObject();
                        cacheObj.putOpt("productId", pti.productId);
                        cacheObj.putOpt("expireTime", pti.expireTime);
                        cacheObj.putOpt("expireVaild", pti.expireValid);

                        subInfoJson.putOpt(pti.productId, cacheObj);

                    } catch (Exception e) {
                        e.printStackTrace();
                        logInfo("序列化订阅状态信息失败。" + e);
                    }
                }

                // 返回订阅状态快照
                if (subInfoJson.length() > 0) {
                    subInfoList = subInfoJson.toString();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            logInfo("getAllSubInfo failed " + e);
        }

        logInfo("getAllSubInfo=" + subInfoList);

        return subInfoList;

    }

    @Override
    public String getProductInfo() {
        // Returns the cached details as a JSON array with id, price, originalPrice, des, name,
        // type (1 inapp, 2 subs) and priceCurrencyCode. If the cache is empty, it starts one of at
        // most three refetches and returns an empty string; the data shows up only on a later
        // call.
        logInfo("start getProductInfo");

        String productlist = "";

        try {
            if (!productDetailsCache.isEmpty()) {
                JSONArray jsonArray = new JSONArray();

                logInfo("查询内购商品数量：" + productDetailsCache.size());

                for (ProductDetails pti : productDetailsCache.values()) {
                    // 重新同步商品所有信息给到CP
                    String productId = pti.getProductId();

                    String des = pti.getDescription();
                    String name = pti.getName();
                    String productType = pti.getProductType();

                    String formatPrice = "";
                    String priceCurrencyCode = "";
                    String formatOriginPrice = "";

                    int type = 1;
                    List<String> offerTagsArr = null;

                    if (productType.equals("inapp")) {
                        type = 1;
                        ProductDetails.OneTimePurchaseOfferDetails pricingPhasePresModel = pti.getOneTimePurchaseOfferDetails();

                        if (pricingPhasePresModel != null) {
                            formatPrice = pricingPhasePresModel.getFormattedPrice();
                            priceCurrencyCode = pricingPhasePresModel.getPriceCurrencyCode();
                        }


                    } else if (productType.equals("subs")) {
                        type = 2;
                        List<ProductDetails.SubscriptionOfferDetails> subofferDetailsList = pti.getSubscriptionOfferDetails();

                        if (subofferDetailsList != null && !subofferDetailsList.isEmpty()) {
                            // Only the first offer is described, which gives its tags and its
                            // pricing phases.
                            ProductDetails.SubscriptionOfferDetails taskDetails = subofferDetailsList.get(0);

                            if (!taskDetails.getOfferTags().isEmpty()) {
                                offerTagsArr = taskDetails.getOfferTags();
                            }
                            ProductDetails.PricingPhases pricingPhases = taskDetails.getPricingPhases();

                            List<ProductDetails.PricingPhase> pricingPhase = pricingPhases.getPricingPhaseList();

                            // The price is the first pricing phase, and the original price is the
                            // last phase when there are several. Example: phases ["Free", "$4.99"]
                            // give price "Free" and originalPrice "$4.99".
                            if (!pricingPhase.isEmpty()) {
                                ProductDetails.PricingPhase modelInfo = pricingPhase.get(0);
                                formatPrice = modelInfo.getFormattedPrice();
                                priceCurrencyCode = modelInfo.getPriceCurrencyCode();

                                if (pricingPhase.size() > 1) {
                                    ProductDetails.PricingPhase modelOfferInfo = pricingPhase.get(pricingPhase.size() - 1);
                                    formatOriginPrice = modelOfferInfo.getFormattedPrice();

                                } else {
                                    // 只有一个价格阶段时原价与现价相同
                                    formatOriginPrice = formatPrice;
                                }
                            }
                        }

                    }

                    try {

                        JSONObject cacheObj = new JSONObject();
                        cacheObj.putOpt("id", productId);
                        cacheObj.putOpt("price", formatPrice);
                        cacheObj.putOpt("originalPrice", formatOriginPrice);
                        if (offerTagsArr != null) {
                            // offerTags is written only when the first offer has at least one tag.
                            cacheObj.putOpt("offerTags", offerTagsArr); 
                        }
                        cacheObj.putOpt("des", des);
                        cacheObj.putOpt("name", name);
                        cacheObj.putOpt("type", type);
                        cacheObj.putOpt("priceCurrencyCode", priceCurrencyCode);


                        jsonArray.put(cacheObj);

                    } catch (Exception e) {
                        e.printStackTrace();
                        logInfo("序列化商品信息失败。" + e);
                    }

                }

                // 返回所有商品信息
                if (jsonArray.length() > 0) {
                    productlist = jsonArray.toString();
                }

            } else {
                // Example: with the cache still empty, calls one to three each start a fetch; the
                // fourth and later calls only log.
                if (productInfoRetry < 3) {
                    productInfoRetry++;
                    queryAllProducts();
                } else {
                    logInfo("getProductInfo 商品信息达到最大请求次数");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logInfo("getAllSubInfo failed " + e);
        }

        logInfo("getProductInfo: " + productlist);
        // 返回所有商品信息
        return productlist;
    }

    /**
     * Refetches the details of one product and replaces its cache entry. An empty id or type
     * returns at once, and a failed query leaves the old entry in place with only a log line.
     */
    public final void updateProductInfo(String productID, String productType) {
        // 更新商品信息
        if (TextUtils.isEmpty(productID) || TextUtils.isEmpty(productType)) {
            logInfo("更新商品信息失败，productId=" + productID + " ,productType=" + productType);
            return;
        }
        logInfo("开始更新商品信息，productId=" + productID + " ,productType=" + productType);

        checkBillingClient(new BillingConnectListener() {
            @Override
            public void onConnectFailed() {

            }

            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                try {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productID).setProductType(productType).build();
                    QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build();

                    // Only the first returned detail is stored, under the id Play returns.
                    billingClient.queryProductDetailsAsync(queryParams, (responseCode, list) -> {
                        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                            logInfo("更新商品信息，onProductDetailsResponse，开始更新商品信息");

                            ProductDetails pdi = list.get(0);
                            productDetailsCache.put(pdi.getProductId(), pdi);

                            logInfo("更新商品信息，onProductDetailsResponse，更新商品信息成功 productId=" + (pdi.getProductId()));
                        } else {
                            logInfo("onProductDetailsResponse 更新商品信息失败，失败。" + responseCode.getResponseCode() + "，更新商品信息成功 productId=" + productID);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    logInfo("更新商品信息异常，" + e);
                }
            }

        });


    }

    /**
     * Records the token with the value "1" in a private preferences file; apply writes it to disk
     * asynchronously.
     */
    public void markTokenPurchased(String token) {
        activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).edit().putString(token, "1").apply();

    }

    /**
     * With no credential manager, it reports an empty UserInfo at once. Otherwise it clears the
     * no-match flag and starts sign-in limited to accounts already authorized for this app.
     */
    @Override
    public void login() {
        logInfo("login =========================== begin");
        logInfo("login credentialManager=" + credentialManager);

        if (credentialManager != null) {
            noMatchedCredential = false;
            startGoogleSignIn(true);
        } else {
            if (channelListener != null) {
                channelListener.onLoginResult(new UserInfo());
            }
        }
    }


    /**
     * Requests a Google ID token for serverClientId, with auto-select on and the current time in
     * milliseconds as the nonce. The result is handled by SignInCallBack on the scheduler thread.
     * A build or call exception is reported as an empty login.
     */
    public final void startGoogleSignIn(boolean filterByAuthorized) {
        if (noMatchedCredential) {
            logInfo("google login failed. no matched credential");
            notifyEmptyLogin();
            return;
        }
        logInfo("login =========================== call signIn");

        try {
            GetGoogleIdOption option = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(filterByAuthorized)
                    .setServerClientId(serverClientId)
                    .setAutoSelectEnabled(true)
                    .setNonce(System.currentTimeMillis() + "")
                    .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(option)
                    .build();
            // The signal is not cancelled here; SignInCancelSignal runs only if something cancels
            // it.
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new SignInCancelSignal(this));
            credentialManager.getCredentialAsync(
                    activity,
                    request,
                    cancellationSignal,
                    scheduler,
                    new SignInCallBack(this));
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("google login failed with exception:" + e.getMessage());
            notifyEmptyLogin();
        }
    }

    /**
     * Only a custom credential of the Google ID token type produces a filled UserInfo: uid from
     * the id, plus name, token and picture URI. Passkey, password, or other custom types report an
     * empty login.
     */
    public void handleSignInResponse(GetCredentialResponse resp) {
        Credential credential = resp.getCredential();
        if (credential instanceof PublicKeyCredential) {
            logInfo("handleSignIn failed. credential is PublicKeyCredential. not support.");

            notifyEmptyLogin();
        } else if (credential instanceof PasswordCredential) {
            logInfo("handleSignIn failed. credential is PasswordCredential. not support.");

            notifyEmptyLogin();
        } else if (credential instanceof CustomCredential) {
            if (Objects.equals(credential.getType(), GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
                try {
                    // Parsing the credential bundle can throw, and that is reported as an empty
                    // login.
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                    String idToken = googleIdTokenCredential.getIdToken();
                    String id = googleIdTokenCredential.getId();
                    String name = googleIdTokenCredential.getDisplayName();
                    // 头像地址
                    String profilePicUri = null;
                    // The profile picture is optional, so profilePictureUri stays null when Google
                    // supplies none.
                    if (googleIdTokenCredential.getProfilePictureUri() != null) {
                        profilePicUri = googleIdTokenCredential.getProfilePictureUri().toString();
                    }

                    logInfo("google login result. id=" + id + ", name=" + name +", profilePicUri=" + profilePicUri);

                    if (channelListener != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUid(id);
                        userInfo.setName(name);
                        userInfo.setToken(idToken);
                        userInfo.setProfilePictureUri(profilePicUri);
                        channelListener.onLoginResult(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logInfo("google login failed with exception:" + e.getMessage());

                    notifyEmptyLogin();
                }
            } else {
                logInfo("google login failed. wrong credential type:" + credential.getType());

                notifyEmptyLogin();
            }
        }
    }

    /**
     * An empty UserInfo is how this class reports a failed or skipped login to the listener.
     */
    public final void notifyEmptyLogin() {
        if (channelListener != null) {
            channelListener.onLoginResult(new UserInfo());
        }
    }

    /**
     * Adds price and currency from the cached details to the order, starts a refresh of that
     * product, then calls onPaySuccess. A null order triggers no callback. Example: 4,990,000
     * micros divided by 10,000 gives a price of 499, in hundredths of the currency unit.
     */
    public void notifyPaySuccess(EasyOrder order) {
        logInfo("onInternalPaySuccess " + channelListener);
        logInfo("onInternalPaySuccess order=" + order);

        if (order != null) {
            try {
                ProductDetails dti = productDetailsCache.get(order.getProductID());

                if (dti != null) {

                    if (dti.getProductType().equals("inapp") && dti.getOneTimePurchaseOfferDetails() != null) {
                        order.setPrice((int)(dti.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1_0000));
                        order.setCurrency(dti.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    } else if (dti.getProductType().equals("subs") && dti.getSubscriptionOfferDetails() != null) {
                        List<ProductDetails.SubscriptionOfferDetails> details = dti.getSubscriptionOfferDetails();
                        if (!details.isEmpty()) {
                            // For a subscription, the reported price and currency are those of the
                            // first offer's first pricing phase.
                            List<ProductDetails.PricingPhase> pricingPhases = details.get(0).getPricingPhases().getPricingPhaseList();
                            if (!pricingPhases.isEmpty()) {
                                ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                                order.setPrice((int)(pricingPhase.getPriceAmountMicros() / 1_0000));
                                order.setCurrency(pricingPhase.getPriceCurrencyCode());
                            }
                        }
                    }

                    // The refresh runs asynchronously and does not hold back the success callback.
                    updateProductInfo(dti.getProductId(), dti.getProductType());


                }

                logInfo("支付成功，获取商品信息做上报 " + order);

            } catch (Exception e) {
                e.printStackTrace();
                logInfo("支付成功获取商品信息上报失败。" + e);
            }


            if (channelListener != null) {
                channelListener.onPaySuccess(order);
            }
        }

    }
}
