package com.example.allania;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Runs stubs/shop-server.js, with its data fresh, on a free port for each test and points G.urlAddress at it. */
public class ShopServer extends ExternalResource {
    private Process process;

    @Override
    protected void before() throws Exception {
        // Port "0" lets the OS pick a free port. The working directory is the project root, so the
        // relative script path resolves.
        process = new ProcessBuilder("node", "stubs/shop-server.js", "0").directory(new File(System.getProperty("user.dir"))).start();
        // This blocks until the server prints its first line, which must end with the port after
        // the last space. Tests therefore start only once it listens.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        G.urlAddress = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/";
    }

    @Override
    protected void after() {
        // The process is killed after every test, so the next one starts with fresh data.
        process.destroy();
    }

    /** Sends every request to get_time.php, whose plain-text answer is not the JSON the other endpoints give. */
    public static void answerEveryRequestWithTime() {
        // Everything after "?" becomes the query string, so every endpoint path lands on
        // get_time.php. before() resets the address for the next test.
        G.urlAddress += "webservice/get_time.php?";
    }

    /** Saves a sign-in as ActivityUserSignIn does on success. */
    public static void signIn(int personType, int id, int idGroup, String email, String firstName, String lastName) {
        PreferenceManager.getDefaultSharedPreferences(G.context).edit().putInt("id_employee", id).putInt("idCustomerGroupUser", idGroup)
                .putString("email_name", email).putString("first_name", firstName).putString("last_name", lastName).putInt("person_type", personType).commit();
    }

    /** Downloads the order data with the app's own tasks and caches it under the keys ActivityMain.getProductData uses. */
    public static void loadOrderData(int idEmployeeForCustomers) {
        // doInBackground is called directly, so each download finishes on this thread before the
        // next starts.
        new AsyncTaskGetServerTime(G.urlAddress + "/webservice/get_time.php", "time_1.4.5").doInBackground(null);
        new AsyncTaskGetCustomers(G.urlAddress + "/webservice/get_customers.php", "customers_list_1.4.5", idEmployeeForCustomers).doInBackground(null);
        new AsyncTaskGetCats(G.urlAddress + "/webservice/get_cats.php", "cats_list_1.4.5").doInBackground(null);
        new AsyncTaskGetProducts(G.urlAddress + "/webservice/get_products.php", "products_list_1.4.5").doInBackground(null);
        new AsyncTaskGetMainParams(G.urlAddress + "/webservice/get_main_params.php", "main_params_1.4.7", G.shopVer, G.idCurrency, G.idCountry).doInBackground(null);
        // The tasks leave their results in static fields. These are copied into the preference
        // keys the app reads.
        PreferenceManager.getDefaultSharedPreferences(G.context).edit().putString("date&time", ActivityMain.serverTime)
                .putString("customers_data", ActivitySelectCustomer.customersData).putString("categories_data", ActivitySelectProducts.categoriesData)
                .putString("products_data", ActivitySelectProducts.productsData).putString("main_params_data", ActivityMain.mainParamData).commit();
    }

    /** Idles the main looper in real time until the condition holds, as the app's 1 s timers need. */
    public static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 20 s. Each round idles 100 ms of looper time and sleeps 50 ms so
        // network threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
