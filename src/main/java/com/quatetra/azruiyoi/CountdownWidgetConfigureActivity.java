/*
 * Configuration screen for one home-screen countdown widget. It takes the widget id from the
 * launching intent, starts from a selected event id (restored from saved state, or else the
 * widget's current binding), and lists entries from the JSON "catalog" kept in the store's shared
 * preferences. The done button is enabled only when that id is present in the catalog.
 * selectedEventId is the state that the list, the button and onSaveInstanceState share. The
 * activity listens for preference changes from onCreate until onDestroy, so catalog updates reach
 * it while it is open.
 */
package com.quatetra.azruiyoi;

import compat.EdgeToEdgeHelper;
import androidx.core.view.ViewCompat;

import app.channels.ChannelHandler;

import kotlin.ranges.IntRange;
import kotlin.collections.IntIterator;

import app.bridge2.CallClickAction;
import app.bridge2.CountdownItemClickListener;
import app.bridge2.CountdownChoiceAdapter;
import app.bridge2.CountdownWidgetStore;

import kotlin.ranges.RangesKt;
import app.input.CountdownWidgetScheduler;

import app.task.RunnableTask;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CountdownWidgetConfigureActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
  public List eventIds = EmptyList.INSTANCE;
  public String selectedEventId;
  public int appWidgetId;
  public CountdownWidgetStore store;
  public ListView list;
  public TextView emptyView;
  public Button doneButton;
  public int textColor = android.graphics.Color.rgb(26, 26, 26);
  public int accentColor = android.graphics.Color.rgb(184, 98, 80);

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before anything else, so finishing early or backing out reports cancellation to the
    // widget host, which then does not place the widget.
    setResult(RESULT_CANCELED);
    appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    // Returns before store is created, which is why onDestroy checks store for null.
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return; }
    store = new CountdownWidgetStore(this);
    String saved;
    // Saved state wins over the stored binding, so a recreated activity keeps a pick that has not
    // yet been confirmed.
    if ((saved = savedInstanceState == null ? null : savedInstanceState.getString("selected")) == null) { saved = store.getEventId(appWidgetId); }
    selectedEventId = saved;
    Map<String, Object> theme = store.getThemeMap();
    // A theme value is used only if it is a Number; otherwise a built-in colour applies. For
    // example, a missing "accent" keeps the field's initial colour.
    int page = (theme.get("page_background") instanceof Number) ? ((Number) theme.get("page_background")).intValue() : android.graphics.Color.rgb(255, 248, 245);
    textColor = (theme.get("text") instanceof Number) ? ((Number) theme.get("text")).intValue() : android.graphics.Color.rgb(26, 26, 26);
    accentColor = (theme.get("accent") instanceof Number) ? ((Number) theme.get("accent")).intValue() : accentColor;
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(page);
    ChannelHandler insetsHandler = new ChannelHandler(7, this);
    ViewCompat.setOnApplyWindowInsetsListener(root, insetsHandler);
    TextView title = new TextView(this);
    title.setText("选择事项");
    title.setTextSize(18);
    title.setGravity(Gravity.CENTER);
    title.setPadding(12, 20, 12, 20);
    title.setTextColor(textColor);
    root.addView(title);
    emptyView = new TextView(this);
    emptyView.setText("还没有可添加的事项。");
    emptyView.setTextSize(14);
    emptyView.setGravity(Gravity.CENTER);
    emptyView.setTextColor(textColor);
    ListView listView = new ListView(this);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    list = listView;
    listView.setEmptyView(emptyView);
    FrameLayout listFrame = new FrameLayout(this);
    listFrame.addView(list);
    listFrame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Height 0 with weight 1 makes the list frame take all the space between the title and the
    // button.
    root.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    Button done = new Button(this);
    done.setText("完成");
    // Stays disabled until loadEvents finds the selected id in the catalog.
    done.setEnabled(false);
    // Converts 48 dp to pixels, e.g. 96 px at density 2.0.
    done.setMinHeight(dpToPx(48));
    done.setBackgroundTintList(ColorStateList.valueOf(accentColor));
    done.setTextColor(Color.WHITE);
    done.setOnClickListener(new CallClickAction(0, this));
    doneButton = done;
    root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setContentView(root);
    EdgeToEdgeHelper.apply(root);
    list.setOnItemClickListener(new CountdownItemClickListener(this));
    ((SharedPreferences) store.prefs).registerOnSharedPreferenceChangeListener(this);
    // Must run after list and doneButton are assigned, because loadEvents uses both.
    loadEvents();
    CountdownWidgetScheduler.scheduleWidgetRefresh(this);
  }

  @Override public final void onDestroy() { if (store != null) { ((SharedPreferences) store.prefs).unregisterOnSharedPreferenceChangeListener(this); } super.onDestroy(); }
  /**
   * Changes to any other key are ignored; catalog changes are handed to a task on the UI thread.
   */
  @Override public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) { if ("catalog".equals(key)) { runOnUiThread(new RunnableTask(8, this)); } }
  /**
   * Stored under the same key that onCreate reads back.
   */
  @Override public final void onSaveInstanceState(Bundle outState) { outState.putString("selected", selectedEventId); super.onSaveInstanceState(outState); }

  /**
   * Reads the catalog twice. The first pass builds eventIds with getString, so an entry without
   * "event_id" throws. The second pass builds labels with optString, so missing fields become
   * empty text. Row i of the adapter therefore matches eventIds[i]. For example, with entries A
   * and B and selectedEventId "B", row 1 is checked and done is enabled. If the selected id has
   * left the catalog, indexOf gives -1: nothing is checked and done is disabled.
   */
  public final void loadEvents() {
    try {
      // A missing key reads as "[]", which gives an empty adapter, so the empty view shows.
      JSONArray catalog = new JSONArray(((SharedPreferences) store.prefs).getString("catalog", "[]"));
      IntRange idRange = RangesKt.until(0, catalog.length());
      // Capacity is the range size, which is the catalog length.
      List<String> list1 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(idRange, 10));
      Iterator idIterator = idRange.iterator();
      while (((IntIterator) idIterator).hasNext()) {
        list1.add(catalog.getJSONObject(((IntIterator) idIterator).nextInt()).getString("event_id"));
      }
      eventIds = list1;
      IntRange itemRange = RangesKt.until(0, catalog.length());
      List<String> list12 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemRange, 10));
      Iterator itemIterator = itemRange.iterator();
      while (((IntIterator) itemIterator).hasNext()) {
        JSONObject item = catalog.getJSONObject(((IntIterator) itemIterator).nextInt());
        // Each label is the title, a newline, then the status and date joined by " · ".
        list12.add(item.optString("title") + "\n" + item.optString("status") + " · " + item.optString("date"));
      }
      list.setAdapter(new CountdownChoiceAdapter(this, list12));
      int selected = eventIds.indexOf(selectedEventId);
      if (selected >= 0) { list.setItemChecked(selected, true); }
      doneButton.setEnabled(selected >= 0);
    } catch (JSONException e) {
      // JSON errors escape as unchecked exceptions.
      throw sneakyThrow(e);
    }
  }

  public final int dpToPx(int value) {
    // The cast truncates toward zero.
    return (int) (value * getResources().getDisplayMetrics().density);
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
