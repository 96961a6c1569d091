/*
 * Settings screen that shows the cafe's details and lets the user register the device or reload
 * settings. onCreate loads a Cafe from the local database and gets the API before onCreateView
 * builds the panel. Registration runs in steps: the form saves the entered values, a password
 * dialog appears, and sendRegistration hashes the password and posts it. On success the token is
 * stored and MainActivity downloads the settings again. The host must be MainActivity and
 * implement OnFragmentInteractionListener.
 */
package ru.norvilio.norvilio.weight;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {

    /**
     * Set by casting getActivity in onCreate. It supplies labelSize, cafe, downloadSettings and
     * the wait alert.
     */
    private MainActivity mainActivity;
    /**
     * The application context is used for database calls, so those do not hold on to the
     * fragment's activity.
     */
    private Context context;

    private OnFragmentInteractionListener mListener;
    private LinearLayout linSettings;
    private TextView tvSetText;
    private NorvilioApi norvilioApi;
    /**
     * Loaded in onCreate and changed by the registration form. The label toggles write through
     * mainActivity.cafe instead.
     */
    private Cafe cafe;


    /**
     * Runs before onCreateView, so cafe and the API are ready when the listeners fire. A host that
     * is not MainActivity throws ClassCastException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        cafe = new Cafe().getFromBase(context);
        norvilioApi = Controller.getApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View vv = inflater.inflate(R.layout.fragment_settings, container, false);
        linSettings = vv.findViewById(R.id.linSettings);
        tvSetText = vv.findViewById(R.id.tvSetText);
        tvSetText.setText("");
        Button btReg = vv.findViewById(R.id.btReg);
        // Replaces the panel's content with the registration form, prefilled from cafe. The phone
        // is shown without its first two characters, the prefix that is added back on save. For
        // example, "+79001234567" is shown as 9001234567. The length check keeps substring from
        // failing on phones of two characters or fewer.
        btReg.setOnClickListener(v -> {
            tvSetText.setText("");
            linSettings.removeAllViews();
            View regView = inflater.inflate(R.layout.settings_reg, linSettings, false);
            EditText etCafeId = regView.findViewById(R.id.etCafeId);
            EditText etRegPhone = regView.findViewById(R.id.etRegPhone);
            EditText etNumCash = regView.findViewById(R.id.etNumCash);
            Button btRegistr = regView.findViewById(R.id.btRegistr);
            etCafeId.setText(cafe.getIdcafe());
            if (cafe.getPhone().length()>2) {
                etRegPhone.setText(cafe.getPhone().substring(2));
            }
            // Copies the form into cafe. Phone and name are replaced only when their fields are
            // non-empty, and body gets a random UUID only when its length is exactly 1. cafe is
            // saved before the password is asked for, so the entered values persist even if the
            // dialog is dismissed or registration fails.
            btRegistr.setOnClickListener(k -> {
                cafe.setIdcafe(etCafeId.getText().toString());
                String reg_phone = etRegPhone.getText().toString();
                if (reg_phone.length()>0) {
                    cafe.setPhone("+7"+reg_phone);
                }
                if (cafe.getBody().length()==1) {
                    cafe.setBody(UUID.randomUUID().toString());
                }
                if (etNumCash.getText().toString().length()>0) {
                    cafe.setName(etNumCash.getText().toString());
                }
                cafe.saveToBase(context);

                final EditText inputCafePass = new EditText(v.getContext());
                inputCafePass.setInputType(InputType.TYPE_CLASS_TEXT);
                inputCafePass.setMaxLines(1);
                AlertDialog.Builder builderPass = new AlertDialog.Builder(v.getContext());
                builderPass.setView(inputCafePass).setTitle("Введите пароль")
                        .setPositiveButton("OK", (dialog, which) -> {
                            // An empty password or "0" closes the dialog without sending anything.
                            if (inputCafePass.getText().length() != 0 && !inputCafePass.getText().toString().equals("0")) {
                                sendRegistration(inputCafePass.getText().toString());
                            }
                        });
                builderPass.create().show();
            });
            linSettings.addView(regView);
        });
        Button btReload = vv.findViewById(R.id.btReload);
        // Clears the panel and leaves the download itself to MainActivity.
        btReload.setOnClickListener(v -> {
            tvSetText.setText("Обновление данных");
            linSettings.removeAllViews();
            mainActivity.downloadSettings();
        });

        //---------------------------------------------
        View mainParam = inflater.inflate(R.layout.text_item, linSettings, false);
        TextView parText = mainParam.findViewById(R.id.tvText1);
        parText.setText("основные параметры");
        linSettings.addView(mainParam);

        mainParam = inflater.inflate(R.layout.settings_main, linSettings, false);
        TextView tvCafeName = mainParam.findViewById(R.id.tvCafeName);
        TextView tvCafePhone = mainParam.findViewById(R.id.tvCafePhone);
        TextView tvCafeReg = mainParam.findViewById(R.id.tvCafeReg);
        tvCafeName.setText(""+cafe.getIdcafe());
        tvCafePhone.setText("Телефон: "+cafe.getPhone());
        // An empty token shows "нет регистрации" (not registered). A token with idcafe "1" shows
        // the demo-mode label, and any other registered cafe shows nothing.
        if (cafe.getToken().length() > 0) {
            if(cafe.getIdcafe().equals("1")){
                tvCafeReg.setText("демо режим");
            } else {
                tvCafeReg.setText("");
            }
        } else {
            tvCafeReg.setText("нет регистрации");
        }
        TextView tvLablSize1 = mainParam.findViewById(R.id.tvLabel1);
        TextView tvLablSize2 = mainParam.findViewById(R.id.tvLabel2);

        // An empty labelSize highlights the first option, and any non-empty value highlights the
        // second. Each click sets labelSize, stores the matching label through updateLabel and
        // swaps the two colours.
        if (mainActivity.labelSize.equals("")) {
            tvLablSize1.setBackgroundColor(getResources().getColor(R.color.lightGreen));
            tvLablSize2.setBackgroundColor(getResources().getColor(R.color.lightRed));
        } else  {
            tvLablSize2.setBackgroundColor(getResources().getColor(R.color.lightGreen));
            tvLablSize1.setBackgroundColor(getResources().getColor(R.color.lightRed));
        }

        tvLablSize1.setOnClickListener(view -> {
            mainActivity.labelSize = "";
            mainActivity.cafe.setLabel("");
            mainActivity.cafe.updateLabel(context);
            tvLablSize1.setBackgroundColor(getResources().getColor(R.color.lightGreen));
            tvLablSize2.setBackgroundColor(getResources().getColor(R.color.lightRed));
        });
        tvLablSize2.setOnClickListener(view -> {
                    mainActivity.labelSize = "1";
                    mainActivity.cafe.setLabel("1");
                    mainActivity.cafe.updateLabel(context);
                    tvLablSize2.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                    tvLablSize1.setBackgroundColor(getResources().getColor(R.color.lightRed));
        });

        linSettings.addView(mainParam);

        return vv;
    }

    /**
     * The token is the MD5 hex of the current date as yyyyMMdd followed by the MD5 hex of the
     * password, so it changes each day. BigInteger.toString(16) drops leading zero digits, and
     * only the final hash is padded back to 32 characters.
     */
    private void sendRegistration(String password) {
        AskRegistration askRegistration = AskRegistration.getFromBase(context);
        MessageDigest sm = null;
        try {
            sm = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        byte [] bb = password.getBytes();
        int len = bb.length;
        sm.update(bb, 0,len);
        String hash = new BigInteger(1,sm.digest()).toString(16);
        hash=DateUtils.getCurrentDate("yyyyMMdd")+hash;
        try {
            sm = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        bb = hash.getBytes();
        // The inner hash contains only ASCII digits and hex letters, so its character count equals
        // its byte count.
        len = hash.length();
        sm.update(bb, 0,len);
        hash = new BigInteger(1,sm.digest()).toString(16);
        // дополняем хеш нулями слева до 32 символов
        len = 32-hash.length();
        for (int i=0; i<len; i++) {
            hash="0"+hash;
        }
        askRegistration.setToken(hash);

        // The wait alert is shown before the request is queued, and both callbacks close it.
        // Retrofit delivers these callbacks on the Android main thread, so they update views
        // directly.
        mainActivity.showAlertWait();
        Call<RegAnswer> call = norvilioApi.regCafe(askRegistration);
        call.enqueue(new Callback<RegAnswer>() {
            @Override
            public void onResponse(Call<RegAnswer> call, Response<RegAnswer> response) {
                // A successful reply stores its token in cafe and saves it, then repeats the
                // reload steps of btReload. A non-success status and a network failure both show
                // the same password hint.
                if (response.isSuccessful()) {
                    RegAnswer regAnswer = response.body();
                    cafe.setToken(regAnswer.getToken());
                    cafe.saveToBase(context);
                    mainActivity.closeAlert();
                    tvSetText.setText("Обновление данных");
                    linSettings.removeAllViews();
                    mainActivity.downloadSettings();
                } else {
                    mainActivity.closeAlert();
                    Toast.makeText(mainActivity, "Ошибка связи. Проверьте пароль", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<RegAnswer> call, Throwable t) {
                mainActivity.closeAlert();
                Toast.makeText(mainActivity, "Ошибка связи. Проверьте пароль", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Messages are dropped while no listener is attached, for example after onDetach.
     */
    public void sendMessage(String txMessage) {
        if (mListener != null) {
            mListener.onFragmentInteraction(txMessage);
        }
    }

    /**
     * A host that does not implement the listener makes attachment fail with RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity, which receives the strings passed to sendMessage.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
