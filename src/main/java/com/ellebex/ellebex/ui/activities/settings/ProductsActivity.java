/*
 * Sells minute credit through Google Play Billing. onCreate first fetches the product list from
 * the API. Only inside that success callback does it build and connect the billing client, and
 * once setup is OK it fills the four minute and price labels and enables the purchase cards. A
 * card tap calls buyProduct, which stores the chosen product id and amount in fields and launches
 * the Play purchase flow. Play then calls onPurchasesUpdated: each purchase is consumed, and the
 * stored id and amount are sent with the purchase token to the server's addCredit call. Failing to
 * load products or to connect billing closes the screen with a toast.
 */
package com.ellebex.ellebex.ui.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Product;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductsActivity extends Activity implements View.OnClickListener, PurchasesUpdatedListener {


    /**
     * The four cards and label pairs are matched by position to entries 0 to 3 of the fetched
     * product list, in that order.
     */
    CardView cv10, cv30, cv60, cv180;
    TextView tvMinute10, tvMinute30, tvMinute60, tvMinute180, tvPrice10, tvPrice30, tvPrice60, tvPrice180;
    Functions functions;
    ImageView back;
    RelativeLayout progressBar;
    /**
     * Suffixes appended to each product's minute and price values, so a price of 25 appears as
     * "25₺ Satın Al".
     */
    String minute =" Dakika";
    String buy ="₺ Satın Al";
    /**
     * Set only when the fetched list has exactly four entries; the card click handler reads it by
     * index.
     */
    ServiceResult<ArrayList<Product>> serviceResult;
    private BillingClient mBillingClient;
    /**
     * The product id and amount chosen in buyProduct are kept here because onPurchasesUpdated gets
     * only Purchase objects. The values sent to the server are therefore whatever the latest
     * buyProduct call stored.
     */
    private String selectedSkuId;
    private int selectedAmount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        functions = new Functions(this);
        back = findViewById(R.id.img_back);
        cv10 = findViewById(R.id.cv_buy_10);
        cv30 = findViewById(R.id.cv_buy_30);
        cv60 = findViewById(R.id.cv_buy_60);
        cv180 = findViewById(R.id.cv_buy_180);
        tvMinute10 = findViewById(R.id.tv_minute_10);
        tvMinute30 = findViewById(R.id.tv_minute_30);
        tvMinute60 = findViewById(R.id.tv_minute_60);
        tvMinute180 = findViewById(R.id.tv_minute_180);
        tvPrice10 = findViewById(R.id.tv_price_10);
        tvPrice30 = findViewById(R.id.tv_price_30);
        tvPrice60 = findViewById(R.id.tv_price_60);
        tvPrice180 = findViewById(R.id.tv_price_180);
        progressBar = findViewById(R.id.rl_progressbar);
        // The progress view is made clickable so it catches taps while loading. onClick has no
        // case for its id, so those taps do nothing.
        progressBar.setOnClickListener(this);
        //GetDataFromCloud
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_token", functions.getUser(this).getUser_token());
        functions.getApiService().getProductList(hashMap, new Callback<ServiceResult<ArrayList<Product>>>() {
            @Override
            public void success(final ServiceResult<ArrayList<Product>> listServiceResult, Response response) {
                // The billing client is created only after the product list arrives, so
                // mBillingClient stays null until then. Card listeners are attached further down,
                // so no card can reach buyProduct before the client exists.
                mBillingClient = BillingClient.newBuilder(ProductsActivity.this).setListener(ProductsActivity.this).build();
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(int billingResponseCode) {
                        // Any setup code other than OK finishes the activity with an account-check
                        // message, and the product data is then not used.
                        if (billingResponseCode == BillingClient.BillingResponse.OK) {
                            if (listServiceResult.getStatus().equals("success") && listServiceResult.getData() != null) {
                                // The labels are filled only for a list of exactly four products.
                                // The status must be "success" and the data non-null before this
                                // check is reached.
                                if (listServiceResult.getData().size() == 4) {
                                    serviceResult = listServiceResult;
                                    tvMinute10.setText(listServiceResult.getData().get(0).getMinute() + minute);
                                    tvPrice10.setText(listServiceResult.getData().get(0).getPrice() +buy);

                                    tvMinute30.setText(listServiceResult.getData().get(1).getMinute() + minute);
                                    tvPrice30.setText(listServiceResult.getData().get(1).getPrice() + buy);

                                    tvMinute60.setText(listServiceResult.getData().get(2).getMinute() +minute);
                                    tvPrice60.setText(listServiceResult.getData().get(2).getPrice() +buy);

                                    tvMinute180.setText(listServiceResult.getData().get(3).getMinute() + minute);
                                    tvPrice180.setText(listServiceResult.getData().get(3).getPrice() + buy);
                                }
                                // Cards become clickable only at this point, after billing setup
                                // succeeded and the server returned usable data.
                                cv10.setOnClickListener(ProductsActivity.this);
                                cv30.setOnClickListener(ProductsActivity.this);
                                cv60.setOnClickListener(ProductsActivity.this);
                                cv180.setOnClickListener(ProductsActivity.this);
                            } else {
                                Toast.makeText(ProductsActivity.this, listServiceResult.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // The progress view is hidden only on the setup-OK path; both error
                            // paths close the activity instead.
                            progressBar.setVisibility(View.GONE);

                        } else {
                            // Handle any other error codes.
                            Toast.makeText(ProductsActivity.this, "Ödeme sistemi için google play hesabınızı kontrol ediniz", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A lost connection to the billing service is not retried; the activity
                        // simply closes.
                        Toast.makeText(ProductsActivity.this, "Ödeme sistemi şuanda geçerli değil", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // If the product list request fails, no billing client is ever created and the
                // screen closes.
                Toast.makeText(ProductsActivity.this, "Ödeme sistemi şuanda geçerli değil", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each card maps to a fixed list index, 0 to 3, and passes that product's minutes both
        // inside the product id and as the credit amount.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.cv_buy_10:
                // The product id is "ellebex" + minutes + "dk", so 30 gives "ellebex30dk" with
                // an amount of 30. It must match an in-app product defined for the app in Play.
                buyProduct("ellebex" + serviceResult.getData().get(0).getMinute() + "dk", Integer.valueOf(serviceResult.getData().get(0).getMinute()));
                break;
            case R.id.cv_buy_30:
                buyProduct("ellebex" + serviceResult.getData().get(1).getMinute() + "dk", Integer.valueOf(serviceResult.getData().get(1).getMinute()));
                break;
            case R.id.cv_buy_60:
                buyProduct("ellebex" + serviceResult.getData().get(2).getMinute() + "dk", Integer.valueOf(serviceResult.getData().get(2).getMinute()));
                break;
            case R.id.cv_buy_180:
                buyProduct("ellebex" + serviceResult.getData().get(3).getMinute() + "dk", Integer.valueOf(serviceResult.getData().get(3).getMinute()));
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Only an OK response with a non-null list leads to consuming purchases. A user cancel and
        // every other code each get their own toast and send nothing to the server.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each purchase is consumed before credit is reported, so the same in-app product
                // can be bought again. The purchase token from the consume callback is the one
                // sent to the server.
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String purchaseToken) {
                        // A consume response other than OK is ignored: no request is sent and no
                        // message is shown.
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            progressBar.setVisibility(View.VISIBLE);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("purchase_token", purchaseToken);
                            hashMap.put("product_id", selectedSkuId);
                            // The amount is the minute count stored by buyProduct, turned into a
                            // string; for the 30-minute card it is sent as "30".
                            hashMap.put("amount", String.valueOf(selectedAmount));
                            hashMap.put("user_token",functions.getUser(ProductsActivity.this).getUser_token());
                            functions.getApiService().addCredit(hashMap, new Callback<ServiceResult>() {
                                @Override
                                public void success(ServiceResult serviceResult, Response response) {
                                    progressBar.setVisibility(View.GONE);
                                    // Success requires a non-null result with a non-null "success"
                                    // status. Anything else gets the same contact-support message
                                    // as a network failure.
                                    if (serviceResult != null && serviceResult.getStatus() != null && serviceResult.getStatus().equals("success")) {
                                        Toast.makeText(ProductsActivity.this, "Satın alma işlemi başarılı bir şekilde gerçekleşti.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(ProductsActivity.this, "Beklenmedik bir hata oluştu. Lütfen ayarlardan \"Bize Ulaşın\" kısmından bilgilenmirme mesajı gönderininiz.", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(ProductsActivity.this, "Beklenmedik bir hata oluştu. Lütfen ayarlardan \"Bize Ulaşın\" kısmından bilgilenmirme mesajı gönderininiz.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(ProductsActivity.this, "İptal ettiğiniz için işleminizi gerçekleştiremiyoruz.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ProductsActivity.this, "Üzgünüz hata oluştuğu için işleminizi gerçekleştiremiyoruz.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The product id and amount must be stored before the flow is launched, because the purchase
     * result arrives later through onPurchasesUpdated.
     */
    private void buyProduct(String skuId, int amount) {
        this.selectedSkuId = skuId;
        this.selectedAmount = amount;
        // The purchase is requested as a one-time in-app product. The stored user's id is passed
        // as the billing account id.
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).setAccountId(functions.getUser(ProductsActivity.this).getId()).build();
        mBillingClient.launchBillingFlow(ProductsActivity.this, purchaseParams);
    }
}
