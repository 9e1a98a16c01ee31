/*
 * Shows a single dialog explaining which health data is read and how it is used, with listeners
 * for its positive button and for cancellation.
 */
package com.quatetra.azruiyoi;

import app.bridge2.DialogClickListener;
import app.bridge2.DialogCancelListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public final class HealthPermissionsRationaleActivity extends Activity {
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new AlertDialog.Builder(this).setTitle("健康数据用途").setMessage("Azruiyoi 仅在你开启健康巡检后读取最近 24 小时的步数、平均心率和睡眠时长，并只保存聚合摘要。后台读取用于按你设置的心跳周期完成巡检。").setPositiveButton("知道了", new DialogClickListener(0, this)).setOnCancelListener(new DialogCancelListener(this)).show();
  }
}
