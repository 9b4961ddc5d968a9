/*
 * Settings screen showing and editing three stored options: the device name, the split-screen
 * count and remote back control. initViews fills each label from Prefs and attaches a click
 * handler that opens a dialog, whose choice goes to a listener class given this activity. Every
 * exit goes through the overridden finish, which returns result code 3.
 */
package com.ex.app;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ex.cast.R;

import ui.BackControlSelectListener;
import ui.BaseActivity;
import ui.DeviceNameCancelListener;
import ui.DeviceNameConfirmListener;
import ui.SplitScreenSelectListener;

import util.Prefs;

public class SettingsActivity extends BaseActivity {
    @Override
    public final void initViews() { //button initial and view set
        // The back arrow calls the overridden finish, so it also returns result 3.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              finish();
                                                          }
                                                      }
        );
        //device name initial
        deviceNameView = findViewById(R.id.tv_name);
        // The name is stored under the key "screen".
        String deviceName = Prefs.getString(this, "screen");
        deviceNameView.setText(deviceName);
        findViewById(R.id.rl_device_name).setOnClickListener(new View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(View v) {
                                                                     AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                                     builder.setTitle("请输入设备名");

                                                                     // Prefilled from the label rather than from Prefs;
                                                                     // DeviceNameConfirmListener receives both this
                                                                     // activity and the edit box.
                                                                     final EditText editText = new EditText(SettingsActivity.this);
                                                                     editText.setText(deviceNameView.getText());
                                                                     builder.setView(editText);
                                                                     builder.setPositiveButton("确定", new DeviceNameConfirmListener(SettingsActivity.this, editText));
                                                                     builder.setNegativeButton("取消", new DeviceNameCancelListener());

                                                                     builder.create().show();
                                                                 }
                                                             }
        );

        //app version
        TextView tv_version = findViewById(R.id.tv_version);
        String version;
        try {
            // versionName comes from this package's own PackageInfo; on NameNotFoundException the
            // error is logged and the label left empty.
            version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
            version = "";
        }
        tv_version.setText(version);

        //动态获取屏幕分屏个数
        splitScreenView = findViewById(R.id.tv_split_screen_num);
        // Same split count PlayerActivity uses to size its grid, defaulting to 1.
        final int screenNum = Prefs.getInt(SettingsActivity.this, "device-screen-number", 1);
        String splitScreenName = "单分屏";
        // Only 1, 4 and 9 have labels (single, four-way, nine-way); any other stored value, e.g.
        // 2, shows the single label while the stored number is unchanged.
        switch (screenNum) {
            case 1:
                splitScreenName = "单分屏";
                break;
            case 4:
                splitScreenName = "四分屏";
                break;
            case 9:
                splitScreenName = "九分屏";
                break;
            default:
                splitScreenName = "单分屏";
                break;
        }
        splitScreenView.setText(splitScreenName);
        //build dialog
        findViewById(R.id.rl_split_screen).setOnClickListener(new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      // setItems passes the clicked index to
                                                                      // SplitScreenSelectListener, so 0, 1 and 2 stand for
                                                                      // single, four-way and nine-way in this order.
                                                                      final String[] screens = new String[]{
                                                                              "单分屏", "四分屏", "九分屏"
                                                                      };
                                                                      AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                                      builder.setTitle("请选择可投屏个数");
                                                                      builder.setItems(screens, new SplitScreenSelectListener(SettingsActivity.this));
                                                                      builder.create().show();
                                                                  }
                                                              }
        );

        //Get remote control value
        backControlView = findViewById(R.id.tv_back_control_value);
        // Stored as an int defaulting to 0: 0 shows off, any other value (1 or 5) shows on.
        int backControl = Prefs.getInt(SettingsActivity.this, "device-back-control", 0);
        String backContolStr = "关";
        switch (backControl) {
            case 0:
                backContolStr = "关";
                break;
            default:
                backContolStr = "开";
                break;
        }

        backControlView.setText(backContolStr);
        //monitor
        findViewById(R.id.rl_back_control).setOnClickListener(new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      // Off is index 0 and on is index 1, the same order
                                                                      // as the display rule above.
                                                                      final String[] backControl = new String[]{
                                                                              "关", "开"
                                                                      };
                                                                      AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                                                                      builder.setTitle("请选择是否开启反控");
                                                                      builder.setItems(backControl, new BackControlSelectListener(SettingsActivity.this));
                                                                      builder.create().show();
                                                                  }
                                                              }
        );


    }

    /**
     * Assigned in initViews and null before it runs; public on the activity that the confirm and
     * select listeners receive.
     */
    public TextView backControlView;
    public TextView deviceNameView;
    public TextView splitScreenView;


    /**
     * The layout must provide every id that initViews looks up.
     */
    @Override
    public final int getLayoutId() {
        return R.layout.activity_setting;
    }
    

    // The result is set before finish, which is when it goes to the caller.
    @Override
    public final void finish() {
        setResult(3);
        super.finish();
    }
}
