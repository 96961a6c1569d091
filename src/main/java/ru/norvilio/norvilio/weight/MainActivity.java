/*
 * Hosts the catalogue and settings fragments in one container and carries out the work they ask
 * for. downloadSettings fetches the settings with the stored token and rewrites the cafe record.
 * It then chains to downloadMenu, which stores the menu and rebuilds the catalogue. One
 * non-cancelable wait dialog covers both requests and closes at the end or at the first failure.
 * readWeight reads grams from the first scale over a socket, prices the product field and sends a
 * label to that product's printer, all off the main thread.
 */
package ru.norvilio.norvilio.weight;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements KatalogFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener {

    /**
     * Must be set before readWeight runs, because readWeight reads it before any check.
     */
    public Item product;
    /**
     * onCreate turns a stored null into "", which readWeight maps to 40 mm labels; any other value
     * gives 30 mm.
     */
    public String labelSize;
    public Cafe cafe;
    private AlertDialog alertWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cafe = new Cafe().getFromBase(this);
        labelSize = cafe.getLabel() == null ? "" : cafe.getLabel();
        findViewById(R.id.btKatalog).setOnClickListener(v -> showKatalog());
        findViewById(R.id.btSettings).setOnClickListener(v -> showFragment(new SettingsFragment()));
        showKatalog();
    }

    private void showFragment(Fragment fragment) {
        // replace, not add, so the new fragment takes the place of whatever the container held.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showKatalog() {
        showFragment(KatalogFragment.newInstance("0"));
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showAlertWait() {
        alertWait = new AlertDialog.Builder(this)
                .setMessage("Подождите, идёт обмен с сервером")
                .setCancelable(false)
                .show();
    }

    public void closeAlert() {
        if (alertWait != null) {
            alertWait.dismiss();
        }
    }

    private void downloadFailed(String text) {
        closeAlert();
        showToast(text);
    }

    //    загрузка настроек, оборудования и меню с сервера
    public void downloadSettings() {
        // Re-read so the id, phone and token saved since onCreate are held in memory before
        // Cafe.clearBase runs. Only namecafe and equipments then come from the answer; everything
        // else comes from this copy.
        cafe = new Cafe().getFromBase(this);
        NorvilioApi norvilioApi = Controller.getApi();
        showAlertWait();
        // Controller posts callbacks to the main looper, so both methods can touch views directly.
        norvilioApi.getSett(CodeSend.getToken(this)).enqueue(new Callback<Cafe>() {
            @Override
            public void onResponse(Call<Cafe> call, Response<Cafe> response) {
                // A non-2xx status returns before clearBase, so the stored settings and menu stay
                // as they were.
                if (!response.isSuccessful()) {
                    downloadFailed("Сервер не выдал настройки: " + response.code());
                    return;
                }
                Cafe answer = response.body();
                Cafe.clearBase(MainActivity.this);
                cafe.setNamecafe(answer.getNamecafe());
                cafe.setEquipments(answer.getEquipments());
                cafe.saveToBase(MainActivity.this);
                // The menu is fetched only after the settings are saved, and the wait dialog stays
                // open meanwhile.
                downloadMenu(norvilioApi);
            }

            @Override
            public void onFailure(Call<Cafe> call, Throwable t) {
                downloadFailed("Ошибка загрузки настроек");
            }
        });
    }

    private void downloadMenu(NorvilioApi norvilioApi) {
        norvilioApi.getInfo(CodeSend.getCode(this)).enqueue(new Callback<DataResive>() {
            @Override
            public void onResponse(Call<DataResive> call, Response<DataResive> response) {
                if (!response.isSuccessful()) {
                    downloadFailed("Сервер не выдал меню: " + response.code());
                    return;
                }
                response.body().saveToBase(MainActivity.this);
                closeAlert();
                showKatalog();
            }

            @Override
            public void onFailure(Call<DataResive> call, Throwable t) {
                downloadFailed("Ошибка загрузки меню");
            }
        });
    }

    //    взвешивание выбранного товара и печать этикетки
    public void readWeight() {
        // Equipment of tip 20 counts as scales, and only the first one is used.
        ArrayList<Equipment> scales = Equipment.getFromBaseListByTip(20, this);
        Printer printer = new Printer().getFromBaseLabel(product.getEquip(), this);
        if (scales.isEmpty()) {
            showToast("Весы не настроены");
            return;
        }
        // A null address means no printer was found for the product's equip value.
        if (printer.getAddress() == null) {
            showToast("Принтер этикеток не настроен");
            return;
        }
        Equipment scale = scales.get(0);
        // Copied into locals so the worker thread keeps this product and height even if the fields
        // change meanwhile.
        Item item = product;
        int labelHeight = labelSize.equals("") ? 40 : 30;
        new Thread(() -> {
            String text;
            try {
                int weight;
                // The scale's first line must be an integer count of grams, and the socket closes
                // once that line is read.
                try (Socket socket = new Socket(scale.getAddress(), Integer.parseInt(scale.getPort()))) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    weight = Integer.parseInt(reader.readLine().trim());
                }
                // Example: price 18000, weight 250 and port 100 give 18000 × 250 / 100 = 45000
                // kopecks. The long cast keeps the product from overflowing int. A port of 0
                // throws ArithmeticException, which the catch below reports.
                long cost = (long) item.getPrice() * weight / item.getPort();
                // 45000 becomes "450.00" and 5 becomes "0.05", because %02d pads the kopecks.
                String rub = cost / 100 + "." + String.format("%02d", cost % 100);
                // шрифты принтера без кириллицы: название печатается картинкой;
                // координаты в точках, 8 точек на мм: вес и стоимость внизу этикетки
                printer.initPrinterLabel(58, labelHeight, 2);
                printer.addBitmapLabel(16, 16, Printer.drawText(item.getName(), 420, 28));
                // On a 40 mm label these lines sit at y 220 and 260; on a 30 mm label at 140 and
                // 180.
                printer.addTextLabel(16, labelHeight * 8 - 100, "3", 0, 1, 1, weight + " g");
                printer.addTextLabel(16, labelHeight * 8 - 60, "3", 0, 1, 1, rub + " RUB");
                printer.addPrintLabel();
                try (Socket socket = new Socket(printer.getAddress(), Integer.parseInt(printer.getPort()))) {
                    // The whole command buffer goes out in one write, and closing the socket ends
                    // the job.
                    socket.getOutputStream().write(printer.getListCommand());
                }
                text = item.getName() + ": " + weight + " г, " + rub + " руб.";
            } catch (Exception e) {
                // Any failure, such as a refused connection or an empty scale reply, becomes the
                // toast text.
                text = "Ошибка весов или принтера: " + e.getMessage();
            }
            // This copy is effectively final, which the lambda needs because text is assigned in
            // two branches.
            String message = text;
            runOnUiThread(() -> showToast(message));
        }).start();
    }

    @Override
    public void onFragmentInteraction(String message) {
        showToast(message);
    }

    @Override
    public void onFragmentInteraction(String position, String name, String zena) {
        showToast(zena);
    }
}
