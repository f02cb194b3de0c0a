/*
 * Tracks today's water intake against a goal of 33 ml per unit of stored weight, lets the user
 * record or undo a drink, and draws a plant whose growth stage comes from a point score. onResume
 * reads the preferences, then readData loads today's rows into data and drinkTime, calcPoint turns
 * them into point, and todayInfo, plantUpdate and backPlant redraw the screen before the home
 * widget is refreshed. The drink and undo dialogs end in todayRecordWrite or todayRecordRevert,
 * which write through DBManager and rerun the same readData, calcPoint, todayInfo, plantUpdate
 * chain. After readData, data and drinkTime are parallel lists, so index i in each describes the
 * same drink.
 */
package com.obrovik.dailywater.main.fragment.today;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.obrovik.dailywater.R;
import com.obrovik.dailywater.db.DBManager;
import com.obrovik.dailywater.setting.SettingActivity;
import com.obrovik.dailywater.setting.preference.CapacityPreference;
import com.obrovik.dailywater.setting.preference.CupPreference;
import com.obrovik.dailywater.setting.preference.LastDrinkPreference;
import com.obrovik.dailywater.widget.Widget;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TodayFragment extends SherlockFragment {
    private TextView nowDrinkText;
    private TextView nowCupText;
    private TextView nowPercent;

    private TextView[] backPlantText;
    private TextView growingText;

    private ImageView plant;
    private ImageView cupIcon;
    private ImageView[] backPlant;

    private ProgressBar waterMeter;

    /**
     * Daily goal in ml, set in onResume as weight * 33 and used as the divisor for every
     * percentage on this screen.
     */
    private float recommendDrink;
    /**
     * Amount in ml currently chosen in the drink dialog; the touch and spinner handlers set it,
     * the confirm button rereads it from the label, and todayRecordWrite saves it.
     */
    private float nowDrink;
    private float weight;
    /**
     * Capacity of the current cup, truncated to whole ml, used to turn millilitres into cup
     * counts.
     */
    private float cupCapacity;

    /**
     * Today's key in yyyy/MM/dd form, set by readData and passed to every DBManager call on this
     * screen.
     */
    private String strDate;
    private String cup;

    /**
     * Growth score from calcPoint; plantUpdate maps it to a plant stage.
     */
    private int point;

    /**
     * Each whole percent of the goal keeps the plant growing for this many minutes, and point is
     * the total growing minutes divided by this value.
     */
    public static int PERCENT_TO_MINUTE = 8;

    private float tmpCupCapacity;
    private String tmpCup;

    private DBManager dbManager;
    /**
     * Today's drink rows with time, no, drink and percent keys; todayRecordRevert and calcPoint
     * both treat index 0 as the latest drink.
     */
    private List<ContentValues> data;
    /**
     * Drink times in milliseconds, in the same order as data.
     */
    private List<Long> drinkTime;

    public static TodayFragment newInstance() {
        return new TodayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One DBManager per fragment, shared by every read and write below.
        dbManager = new DBManager(getSherlockActivity());
        data = new ArrayList<ContentValues>();
        drinkTime = new ArrayList<Long>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Converts 2 dp to whole pixels for the margin, e.g. 4 px at a density of 2.
        int m = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                        .getDisplayMetrics());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = new FrameLayout(getActivity());

        // Inflated with attachToRoot false so the view is attached only by the addView call into
        // the wrapper below.
        View view = inflater.inflate(R.layout.fragment_today, container, false);
        frameLayout.setLayoutParams(params);
        params.setMargins(m, m, m, m);
        view.setLayoutParams(params);

        // Must run here, before onResume, because it caches the views that todayInfo, plantUpdate
        // and backPlant write to.
        setListener(view);

        frameLayout.addView(view);
        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
        // With no stored cup the paper cup is used.
        cup = pref.getString("cup", CupPreference.Cup.PAPER.value);
        // Weight is stored as a string; the default "0" triggers the prompt below, and a
        // non-numeric string would make parseFloat throw NumberFormatException.
        weight = Float.parseFloat(pref.getString("weight", "0"));
        // For example, a weight of 60 gives a goal of 1980 ml.
        recommendDrink = weight * 33;
        // The capacity string is parsed and cut to whole ml, so "250.7" becomes 250.
        cupCapacity = (int) Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(getSherlockActivity(), cup));

        // Order matters: readData sets strDate, data and drinkTime, which calcPoint reads, and
        // calcPoint sets point before plantUpdate uses it.
        readData();
        calcPoint();

        todayInfo();
        plantUpdate();
        backPlant();
        Widget.widgetUpdate(getActivity(), false);

        //몸무게가 설정되지 않았을 경우 다이얼로그 출력
        if (weight == 0) {
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            ab.setTitle(getResources().getString(R.string.app_name));
            ab.setMessage(getResources().getString(R.string.input_weight_dialog_text));
            ab.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Returning from SettingActivity runs onResume again, which rereads the weight
                    // and recomputes the goal.
                    Intent intent = new Intent(getSherlockActivity(), SettingActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            ab.show();
        }
    }

    private void setListener(View view) {
        ImageView todayDrink = (ImageView) view.findViewById(R.id.today_drink);
        todayDrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, so its working cup and capacity restart
                // from the current cup each time.
                createDrinkDialog().show();
            }
        });

        ImageView todayUndo = (ImageView) view.findViewById(R.id.today_undo);
        todayUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRevertDialog().show();
            }
        });

        cupIcon = (ImageView) view.findViewById(R.id.today_icon_cup);
        plant = (ImageView) view.findViewById(R.id.today_plant);
        waterMeter = (ProgressBar) view.findViewById(R.id.watermeter_progress);
        nowDrinkText = (TextView) view.findViewById(R.id.today_text_drink);
        nowCupText = (TextView) view.findViewById(R.id.today_text_cup);
        nowPercent = (TextView) view.findViewById(R.id.today_text_drink_percent);
        growingText = (TextView) view.findViewById(R.id.today_text_growing);

        // Six history slots that backPlant fills from the most recent past day with a record.
        backPlantText = new TextView[6];
        backPlantText[0] = (TextView) view.findViewById(R.id.today_before1_text);
        backPlantText[1] = (TextView) view.findViewById(R.id.today_before2_text);
        backPlantText[2] = (TextView) view.findViewById(R.id.today_before3_text);
        backPlantText[3] = (TextView) view.findViewById(R.id.today_before4_text);
        backPlantText[4] = (TextView) view.findViewById(R.id.today_before5_text);
        backPlantText[5] = (TextView) view.findViewById(R.id.today_before6_text);

        backPlant = new ImageView[6];
        backPlant[0] = (ImageView) view.findViewById(R.id.today_before1);
        backPlant[1] = (ImageView) view.findViewById(R.id.today_before2);
        backPlant[2] = (ImageView) view.findViewById(R.id.today_before3);
        backPlant[3] = (ImageView) view.findViewById(R.id.today_before4);
        backPlant[4] = (ImageView) view.findViewById(R.id.today_before5);
        backPlant[5] = (ImageView) view.findViewById(R.id.today_before6);
    }

    private AlertDialog createDrinkDialog() {
        View view = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.dialog_drink, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getSherlockActivity());

        final LinearLayout cupLayout = (LinearLayout) view.findViewById(R.id.cup);
        final TextView drinkPercent = (TextView) view.findViewById(R.id.drink_percent);
        final TextView drinkML = (TextView) view.findViewById(R.id.drink_ml);
        final ImageView drinkWater = (ImageView) view.findViewById(R.id.water);
        final ImageView selectedCup = (ImageView) view.findViewById(R.id.cup_image);
        final RelativeLayout.LayoutParams waterParam = (RelativeLayout.LayoutParams) drinkWater.getLayoutParams();
        final Spinner spinner = (Spinner) view.findViewById(R.id.cup_spinner);
        // Fill percent saved by the previous confirm, so the dialog reopens at the same level.
        int lastDrinkPercent = LastDrinkPreference.getLastDrinkPreference(getActivity());
        // The dialog works on its own cup and capacity so switching cups in the spinner leaves
        // cup, cupCapacity and the main screen untouched until confirmed.
        tmpCupCapacity = cupCapacity;
        tmpCup = cup;

        drinkPercent.setText(lastDrinkPercent + "％");
        // Opening state mirrors the last fill, e.g. a 250 ml cup at 60 percent gives 150 ml and a
        // water image 120 dp tall out of 200 dp.
        nowDrink = (int) (tmpCupCapacity * lastDrinkPercent / 100);
        drinkML.setText((int) nowDrink + "㎖");
        waterParam.height = (int) dpToPx(lastDrinkPercent * 2);
        drinkWater.setLayoutParams(waterParam);

        cupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // y is measured from the top of cupLayout, so a touch higher up gives a taller
                    // water level.
                    int y = (int) event.getY();
                    // 200 dp is the full-cup height, the same scale as lastDrinkPercent * 2 dp
                    // above.
                    int MAX = (int) dpToPx(200);
                    // Touches above the top fill the cup and touches below the bottom empty it,
                    // keeping the height within 0..MAX.
                    if (y >= 0 && y <= MAX) {
                        waterParam.height = MAX - y;
                    } else if (y < 0) {
                        waterParam.height = MAX;
                    } else if (y > MAX) {
                        waterParam.height = 0;
                    }

                    // At density 2, MAX is 400 px; a touch at y = 100 gives height 300, 75
                    // percent, and with a 250 ml cup nowDrink becomes (int) (2.5 * 75) = 187.
                    int cupPercent = (int) (((float) waterParam.height / ((float) MAX)) * 100);
                    drinkPercent.setText(cupPercent + "％");
                    drinkWater.setLayoutParams(waterParam);
                    if (cupPercent == 0) nowDrink = 0;
                    else nowDrink = (int) (tmpCupCapacity / 100 * cupPercent);

                    // cupPercent reaches 100 only when the height equals MAX, and then the full
                    // capacity is used instead of the truncated product.
                    if (cupPercent >= 100) {
                        nowDrink = tmpCupCapacity;
                    }

                    drinkML.setText((int) nowDrink + "㎖");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Lifting the finger only asks for a fresh layout; the values were already set
                    // during the move.
                    v.requestLayout();
                }
                // Returning true consumes ACTION_DOWN, which keeps the following MOVE and UP
                // events coming to this layout.
                return true;
            }
        });


        // Spinner positions 0 to 4 must follow the same cup order as the switch below; a cup
        // matching none of these leaves the default image and selection.
        if (cup.equals(CupPreference.Cup.PAPER.value)) {
            selectedCup.setImageResource(R.drawable.cup_paper);
            spinner.setSelection(0);
        } else if (cup.equals(CupPreference.Cup.GLASS.value)) {
            selectedCup.setImageResource(R.drawable.cup_glass);
            spinner.setSelection(1);
        } else if (cup.equals(CupPreference.Cup.MUG.value)) {
            selectedCup.setImageResource(R.drawable.cup_mug);
            spinner.setSelection(2);
        } else if (cup.equals(CupPreference.Cup.TUMBLER.value)) {
            selectedCup.setImageResource(R.drawable.cup_tumbler);
            spinner.setSelection(3);
        } else if (cup.equals(CupPreference.Cup.BOTTLE.value)) {
            selectedCup.setImageResource(R.drawable.cup_bottle);
            spinner.setSelection(4);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // The fill percent lives only in the label text, so it is parsed back from there
                // with the full-width percent sign removed.
                int percent = Integer.parseInt(drinkPercent.getText().toString().replaceAll("％", ""));

                // Each case swaps the dialog's working cup and capacity and rescales the amount at
                // the same fill, e.g. 75 percent of a 500 ml cup gives 375 ml.
                switch (position) {
                    case 0:
                        tmpCup = CupPreference.Cup.PAPER.value;
                        tmpCupCapacity = (int) Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(getSherlockActivity(), CupPreference.Cup.PAPER.value));
                        selectedCup.setImageResource(R.drawable.cup_paper);
                        nowDrink = tmpCupCapacity / 100 * percent;
                        break;
                    case 1:
                        tmpCup = CupPreference.Cup.GLASS.value;
                        tmpCupCapacity = (int) Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(getSherlockActivity(), CupPreference.Cup.GLASS.value));
                        selectedCup.setImageResource(R.drawable.cup_glass);
                        nowDrink = tmpCupCapacity / 100 * percent;
                        break;
                    case 2:
                        tmpCup = CupPreference.Cup.MUG.value;
                        tmpCupCapacity = (int) Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(getSherlockActivity(), CupPreference.Cup.MUG.value));
                        selectedCup.setImageResource(R.drawable.cup_mug);
                        nowDrink = tmpCupCapacity / 100 * percent;
                        break;
                    case 3:
                        tmpCup = CupPreference.Cup.TUMBLER.value;
                        tmpCupCapacity = (int) Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(getSherlockActivity(), CupPreference.Cup.TUMBLER.value));
                        selectedCup.setImageResource(R.drawable.cup_tumbler);
                        nowDrink = tmpCupCapacity / 100 * percent;
                        break;
                    case 4:
                        tmpCup = CupPreference.Cup.BOTTLE.value;
                        tmpCupCapacity = (int) Float.parseFloat(CapacityPreference.getCupCapacityFromSharedPreferences(getSherlockActivity(), CupPreference.Cup.BOTTLE.value));
                        selectedCup.setImageResource(R.drawable.cup_bottle);
                        nowDrink = tmpCupCapacity / 100 * percent;
                        break;
                }
                // nowDrink is not truncated in the cases above, so the label shows its whole-ml
                // part.
                drinkML.setText((int) nowDrink + "㎖");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.setTitle(R.string.drink_dialog_title);
        dialog.setView(view);
        dialog.setPositiveButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Rereading the label makes the saved amount exactly the whole ml shown;
                        // every handler writes the label as an int followed by ㎖.
                        nowDrink = Integer.parseInt(drinkML.getText().toString().replace("㎖", ""));
                        int percent = Integer.parseInt(drinkPercent.getText().toString().replaceAll("％", ""));
                        // The chosen cup and fill are remembered so the next dialog opens with
                        // them, and the main screen takes the cup and its capacity.
                        cup = tmpCup;
                        cupCapacity = tmpCupCapacity;
                        CupPreference.setCupPreference(getActivity(), cup);
                        LastDrinkPreference.setLastDrinkPreference(getActivity(), percent);
                        // Runs after cup is replaced, so the new row stores the cup chosen in this
                        // dialog.
                        todayRecordWrite();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return dialog.create();
    }

    private AlertDialog createRevertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getSherlockActivity());

        dialog.setTitle(R.string.drink_revert_dialog_title);
        dialog.setMessage(R.string.drink_revert_dialog_text);
        dialog.setPositiveButton(R.string.dialog_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Undo runs only after the user confirms; cancel just closes the dialog.
                        todayRecordRevert();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return dialog.create();
    }

    private float dpToPx(float dp) {
        // Adding 0.5 makes the later int cast round to nearest, e.g. 2 dp at density 1.75 is 3.5 +
        // 0.5 = 4.0, giving 4 px.
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }

    public void readData() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // Locale.US keeps the date digits in the same form as the stored keys whatever the device
        // locale is.
        SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        strDate = nowDate.format(date);
        data.clear();
        drinkTime.clear();

        // The list is replaced by the one DBManager returns, so data always reflects the database
        // after this call.
        data = dbManager.readToday(strDate);
        for (int i = 0; i < data.size(); i++) {
            // drinkTime is rebuilt index by index from data, keeping the two lists parallel.
            drinkTime.add(data.get(i).getAsLong("time"));
        }
    }

    public void todayInfo() {

        // The total comes from the database, not from summing data.
        int todayDrink = dbManager.getTodayTotalDrink(strDate);

        if (!data.isEmpty()) {
            // For example, 1000 ml of a 1980 ml goal gives 50.505..., shown as "50.5％" with the
            // bar at 50.
            float percent = (todayDrink / recommendDrink) * 100;
            nowDrinkText.setText(todayDrink + " / " + (int) recommendDrink + " ㎖");

            // Beyond the goal the bar and the label stop at 100.
            if (percent > 100) {
                waterMeter.setProgress(100);
                nowPercent.setText("100％");

            } else {
                String percentText = new DecimalFormat("#.#").format(percent);
                waterMeter.setProgress((int) percent);
                nowPercent.setText(percentText + "％");
            }

        } else {
            // With no drinks today the bar and percent are forced to zero, while the text still
            // shows the database total.
            nowDrinkText.setText(todayDrink + " / " + (int) recommendDrink + " ㎖");
            waterMeter.setProgress(0);
            nowPercent.setText("0％");

        }

        // Cup counts use the current cup's capacity, e.g. 500 ml with a 250 ml cup gives "2".
        String cupText1 = new DecimalFormat("#.#").format(todayDrink / cupCapacity);
        // The goal in cups follows the same rule, e.g. a 1980 ml goal with a 250 ml cup gives
        // "7.9".
        String cupText2 = new DecimalFormat("#.#").format(recommendDrink / cupCapacity);
        nowCupText.setText(cupText1 + " / " + cupText2 + " cups");

        // A cup value matching none of these keeps the icon from the layout or a previous call.
        if (cup.equals(CupPreference.Cup.PAPER.value)) {
            cupIcon.setImageResource(R.drawable.cup_paper);
        } else if (cup.equals(CupPreference.Cup.GLASS.value)) {
            cupIcon.setImageResource(R.drawable.cup_glass);
        } else if (cup.equals(CupPreference.Cup.MUG.value)) {
            cupIcon.setImageResource(R.drawable.cup_mug);
        } else if (cup.equals(CupPreference.Cup.TUMBLER.value)) {
            cupIcon.setImageResource(R.drawable.cup_tumbler);
        } else if (cup.equals(CupPreference.Cup.BOTTLE.value)) {
            cupIcon.setImageResource(R.drawable.cup_bottle);
        }
    }

    public void todayRecordRevert() {
        // With no drinks today there is nothing to undo and no call is made.
        if (!data.isEmpty()) {
            // The row at index 0 is removed as the latest drink.
            ContentValues lastData = data.get(0);
            String recordTime = lastData.getAsString("time");
            int no = lastData.getAsInteger("no");
            int recordDrink = lastData.getAsInteger("drink");
            // The current total is passed along with the removed amount so DBManager can adjust
            // the day's record.
            int totalDrink = dbManager.getTodayTotalDrink(strDate);

            dbManager.deleteTodayRecord(no, strDate, recordTime, recordDrink, totalDrink);
            // The same refresh chain as after a write; backPlant is not rerun since it shows only
            // past days.
            readData();
            calcPoint();
            todayInfo();
            plantUpdate();
            Widget.widgetUpdate(getActivity(), false);
        }
    }

    public void todayRecordWrite() {
        long now = System.currentTimeMillis();
        float percent;

        // A zero-ml confirm writes nothing and skips the refresh.
        if (nowDrink != 0) {
            // The first drink of the day creates the day's record row; later drinks only update it
            // below.
            if(data.isEmpty()){
                dbManager.insertRecord(strDate, (int) nowDrink, weight);
            }

            // Share of the daily goal for this drink, e.g. 250 of 1980 ml gives about 12.6.
            percent = (nowDrink / recommendDrink) * 100;
            dbManager.insertToday(strDate, now, cup, (int) nowDrink, percent);
            // The total is read back after the insert, so the day's record holds the new sum.
            dbManager.updateRecord(strDate, dbManager.getTodayTotalDrink(strDate), weight);
            dbManager.updateSelectedCup(cup);

            drinkTime.add(now);

            // Rereading puts the new row into data and drinkTime before calcPoint counts it.
            readData();
            calcPoint();
            todayInfo();
            plantUpdate();
            Widget.widgetUpdate(getActivity(), false);
        }
    }

    /**
     * Each drink keeps the plant growing for up to round(percent) * 8 minutes, cut short by the
     * next drink; the latest drink is measured up to now, and the summed minutes divided by 8 give
     * point, which is stored when it changes.
     */
    private void calcPoint() {
        int total = 0;
        long now = System.currentTimeMillis();

        if (drinkTime.size() != 0) {
            int elapsedMin = (int) ((now - drinkTime.get(0)) / 60000);

            // elapsedMin / PERCENT_TO_MINUTE is integer division. For example, a 10 percent drink
            // 50 minutes ago gives 50 / 8 = 6, below 10, so all 50 minutes count; at 90 minutes it
            // gives 11, so the cap of 10 * 8 = 80 minutes counts.
            if (Math.round(data.get(0).getAsFloat("percent")) > elapsedMin / PERCENT_TO_MINUTE) {
                total += elapsedMin;
            } else {
                total += Math.round(data.get(0).getAsFloat("percent")) * PERCENT_TO_MINUTE;
            }

            if (drinkTime.size() >= 2) {
                for (int i = 1; i < drinkTime.size(); i++) {
                    // Gap in whole minutes between a drink and the one after it, taken as the
                    // earlier index minus the later one, so it relies on data being newest first.
                    int timeGap = (int) ((drinkTime.get(i - 1) - drinkTime.get(i)) / (1000 * 60));

                    // The older drink grows only until the next one; for example, 10 percent at
                    // 9:00 followed by a drink at 9:30 gives a gap of 30, 30 / 8 = 3 is below 10,
                    // so 30 minutes count.
                    if (Math.round(data.get(i).getAsFloat("percent")) > timeGap / PERCENT_TO_MINUTE) {
                        total += timeGap;
                    } else {
                        total += Math.round(data.get(i).getAsFloat("percent")) * PERCENT_TO_MINUTE;
                    }
                }
            }
        }

        // Integer division, so 110 minutes give a point of 13.
        point = total / PERCENT_TO_MINUTE;

        // The database is written only when the stored point differs.
        if (dbManager.getPoint(strDate) != point) {
            dbManager.updatePoint(strDate, point);
        }
    }

    public void plantUpdate() {
        // Stage thresholds run from the top down, so the first match wins.
        if (point >= 90) {
            plant.setImageResource(R.drawable.today_plant_05);
        } else if (point >= 70) {
            plant.setImageResource(R.drawable.today_plant_04);
        } else if (point >= 50) {
            plant.setImageResource(R.drawable.today_plant_03);
        } else if (point >= 30) {
            plant.setImageResource(R.drawable.today_plant_02);
        } else if (!data.isEmpty()) {
            // Below 30 points, any drink today shows the first stage; a day with no drinks shows
            // the empty image.
            plant.setImageResource(R.drawable.today_plant_01);
        } else {
            plant.setImageResource(R.drawable.widget_water000);
        }

        showGrowingText();
    }

    private void showGrowingText() {
        long now = System.currentTimeMillis();

        // The blinking label appears only while the latest drink is still growing, using the same
        // test as the first branch of calcPoint; a 13 percent drink keeps it visible until
        // elapsedMin / 8 reaches 13, at 104 minutes.
        if (drinkTime != null && drinkTime.size() != 0) {
            int elapsedMin = (int) ((now - drinkTime.get(0)) / 60000);

            if (Math.round(data.get(0).getAsFloat("percent")) > elapsedMin / PERCENT_TO_MINUTE) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                growingText.startAnimation(anim);
                growingText.setVisibility(View.VISIBLE);
            } else {
                growingText.setVisibility(View.GONE);
                // Clearing the animation stops the blink once the label is hidden.
                growingText.setAnimation(null);
            }
        } else {
            growingText.setVisibility(View.GONE);
            growingText.setAnimation(null);
        }
    }

    private void backPlant() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd", Locale.US);
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar cal = Calendar.getInstance();
        int k = 0;
        // Looks back at most 30 days, starting from yesterday because the date is moved back
        // before the first read.
        for (int i = 0; i < 30; i++) {
            cal.add(Calendar.DATE, -1);
            String beforeDate = dateFormat.format(cal.getTime());
            String date = fullDateFormat.format(cal.getTime());

            // Days with no record are skipped without using a slot.
            if (dbManager.getRecordUpdateTime(date) > 0) {
                ContentValues record = dbManager.readRecord(date).get(0);
                float weight = record.getAsFloat("weight");
                int drink = record.getAsInteger("drink");
                // The goal uses the weight stored with that day's record, e.g. 1500 ml at weight
                // 60 gives (int) (0.757... * 100) = 75, the fourth stage.
                int percent = (int) ((drink / (33 * weight)) * 100);

                backPlantText[k].setText(beforeDate);

                if (percent >= 90) {
                    backPlant[k].setImageResource(R.drawable.widget_plant05);
                } else if (percent >= 70) {
                    backPlant[k].setImageResource(R.drawable.widget_plant04);
                } else if (percent >= 50) {
                    backPlant[k].setImageResource(R.drawable.widget_plant03);
                } else if (percent >= 30) {
                    backPlant[k].setImageResource(R.drawable.widget_plant02);
                } else if (percent > 0) {
                    backPlant[k].setImageResource(R.drawable.widget_plant01);
                } else {
                    backPlant[k].setImageResource(R.drawable.widget_water000);
                }
                k++;
            }

            // Stops once all six slots are filled; if fewer days are found, the remaining slots
            // keep their current content.
            if (k == backPlantText.length)
                break;
        }
    }
}
