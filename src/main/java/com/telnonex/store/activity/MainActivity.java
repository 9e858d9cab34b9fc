/*
 * Builds the store app's home menu as one ListView that mixes section headers with menu entries,
 * and routes each tap by the entry's code. setData fills list in display order and also puts each
 * header into listTag; GroupListAdapter uses listTag to draw headers with their own layout and to
 * make them untappable. Most entries open another screen and finish this one, while clearing,
 * barcode download and Excel export first ask for confirmation and then start a task. Pressing
 * back asks before ending the whole process.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.store.db.DatabaseHelper;
import com.telnonex.store.entity.Item;
import com.telnonex.store.task.ClearTask;
import com.telnonex.store.task.ExcelExportTask;
import com.telnonex.store.task.ProductTask;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private GroupListAdapter adapter = null;//数据适配器

    private ListView listView = null;//组件列表视图

    /**
     * Every row in display order, headers included; the click listener reads it by position, so
     * its order must stay the same as the adapter's.
     */
    private List<Item> list = new ArrayList<>();

    /**
     * Header rows only, holding the same Item instances added to list, so the adapter's contains
     * checks find them by equals (reference equality unless Item overrides it).
     */
    private List<Item> listTag = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Opens the database once here, so it is created or upgraded before any task reads or
        // clears it, then closes this connection.
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        dbHelper.getWritableDatabase();
        dbHelper.close();

        // Falls back to null when no unit code is stored, and string concatenation then shows the
        // text "null" inside the parentheses.
        String unit_code = getApplicationContext().getSharedPreferences("shop_info", Context.MODE_PRIVATE).getString("unit_code", null);
        TextView title = (TextView) findViewById(R.id.TITLE_TEXT);
        title.setText("星河门店主页" + "(" + unit_code + ")");
        // Must run before the adapter is built, because the adapter is handed these two lists and
        // shows whatever they hold.
        setData();
        adapter = new GroupListAdapter(this, list, listTag);

        listView = (ListView) findViewById(R.id.group_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into list because no header views are added; header rows
                // never reach here, since isEnabled returns false for them. A code that matches no
                // branch does nothing.
                Item item = list.get(position);
                Intent intent;
                if ("feedback".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                    // Finishing removes the menu from the back stack, so the other screens return
                    // by starting a new MainActivity, as PasswordChangeActivity's return button
                    // does.
                    finish();
                } else if ("kucun".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, KucunActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("boxchaxun".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, BoxActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("boxdiffer_cx".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, BoxDifferCxActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("collect".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, CollectActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("retail".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, LingshouActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("caiji_delete".equals(item.getCode())) {
                    // The menu code differs from the table name passed on: "caiji_delete" clears
                    // "collect", and "clean" clears "product".
                    clear_confirm("collect");
                } else if ("clean".equals(item.getCode())) {
                    clear_confirm("product");
                } else if ("downloadbarcode".equals(item.getCode())) {
                    // The dialog is not cancelable, so only the yes or no buttons close it, and
                    // only yes starts the download.
                    new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("是否获取远程数据？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            get();
                        }
                    }).setNegativeButton("否", null).show();
                } else if ("export".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, UploadActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("version".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, VersionActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("passwordChange".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, PasswordChangeActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("execl_export".equals(item.getCode())) {
                    new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("是否要导出excel文档？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            excelExport();
                        }
                    }).setNegativeButton("否", null).show();
                } else if ("quick_order".equals(item.getCode())) {
                    intent = new Intent(MainActivity.this, QuickOrderActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("quick_order_clean".equals(item.getCode())) {
                    clear_confirm("quick_order");
                }
            }
        });
    }

    /**
     * The order of the add calls is the display order. Each section starts with a header whose
     * code is "1" to "4", which no click branch handles; its icon is never shown because getView
     * draws headers without an image.
     */
    public void setData() {
        Item item = new Item("1", "收货", R.drawable.excel_export);
        list.add(item);
        listTag.add(item);
        item = new Item("kucun", this.getResources().getString(R.string.kucun), R.drawable.kucun);
        list.add(item);
        item = new Item("boxchaxun", this.getResources().getString(R.string.boxchaxun), R.drawable.boxchaxun);
        list.add(item);
        item = new Item("boxdiffer_cx", this.getResources().getString(R.string.boxdiffer_cx), R.drawable.boxdiffer_cx);
        list.add(item);
        item = new Item("retail", this.getResources().getString(R.string.retail), R.drawable.retail);
        list.add(item);
        item = new Item("feedback", this.getResources().getString(R.string.feedback), R.drawable.feed_back);
        list.add(item);

        item = new Item("2", "盘点", R.drawable.excel_export);
        list.add(item);
        listTag.add(item);
        item = new Item("collect", this.getResources().getString(R.string.collect), R.drawable.collect);
        list.add(item);
        item = new Item("export", this.getResources().getString(R.string.export), R.drawable.export);
        list.add(item);
        item = new Item("execl_export", this.getResources().getString(R.string.execl_export), R.drawable.excel_export);
        list.add(item);
        item = new Item("caiji_delete", this.getResources().getString(R.string.caiji_delete), R.drawable.caiji_delete);
        list.add(item);
        item = new Item("quick_order", this.getResources().getString(R.string.quick_order), R.drawable.quick_order);
        list.add(item);
        item = new Item("quick_order_clean", this.getResources().getString(R.string.quick_order_clean), R.drawable.quick_order_clean);
        list.add(item);

        item = new Item("3", "条码", R.drawable.excel_export);
        list.add(item);
        listTag.add(item);
        item = new Item("downloadbarcode", this.getResources().getString(R.string.downloadbarcode), R.drawable.downloadbarcode);
        list.add(item);
        item = new Item("clean", this.getResources().getString(R.string.clean), R.drawable.deletebarcode);
        list.add(item);

        item = new Item("4", "系统", R.drawable.excel_export);
        list.add(item);
        listTag.add(item);
        item = new Item("version", this.getResources().getString(R.string.version), R.drawable.version);
        list.add(item);
        item = new Item("passwordChange", this.getResources().getString(R.string.password_change), R.drawable.password_change);
        list.add(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for a back press, so the default back handling never finishes the activity.
        // For example, holding back sends a first event with repeat count 0, which opens the
        // dialog, and later repeat events are consumed with no new dialog.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回键弹出退出确认
            new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle("确认").setMessage("是否要退出系统？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the whole process, not only this activity.
                    System.exit(0);
                }
            }).setNegativeButton("否", null).show();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * define class GroupListAdapter 列表适配器
     */
    private static class GroupListAdapter extends ArrayAdapter<Item> {

        private List<Item> listTag = null;

        /**
         * Resource id 0 is passed because getView inflates its own layouts and never uses the
         * adapter's default row layout.
         */
        public GroupListAdapter(Context context, List<Item> objects, List<Item> listTag) {
            super(context, 0, objects);

            this.listTag = listTag;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for headers makes the ListView ignore taps on them, so only menu
            // entries reach the click listener.
            if (listTag.contains(this.getItem(position))) {
                return false;
            }

            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = getItem(position);
            View view;
            // Each call inflates a fresh view, choosing the header layout, with text only, or the
            // entry layout, with icon and text.
            if (listTag.contains(this.getItem(position))) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_list_tag, null);
                TextView text_view = (TextView) view.findViewById(R.id.item_text);
                text_view.setText(item.getName());
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_list, null);
                ImageView img_view = (ImageView) view.findViewById(R.id.item_img);
                TextView text_view = (TextView) view.findViewById(R.id.item_text);
                img_view.setImageResource(item.getImgId());
                text_view.setText(item.getName());
            }
            return view;
        }
    }

    /**
     * 清空确认
     */
    public void clear_confirm(String tablename) {
        // Any name other than "collect" or "quick_order", such as "product", gets the base-data
        // message.
        String message = "";
        if (tablename.equals("collect")) {
            message = "是否确认清空采集数据？";
        } else if (tablename.equals("quick_order")) {
            message = "是否确认清空快速录单数据？";
        } else {
            message = "是否确认清空基础数据？";
        }
        new AlertDialog.Builder(MainActivity.this).setCancelable(false).setTitle(message).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The table name is captured by the listener and passed on only if the user
                // confirms.
                clear(tablename);
            }
        }).setNegativeButton("否", null).show();
    }

    /**
     * 清空数据表
     */
    public void clear(String tablename) {
        // A new task is created for each clear, with the table name as its only execute argument.
        ClearTask cleartask = new ClearTask(MainActivity.this);
        cleartask.execute(tablename);
    }

    /**
     * 商品信息获取
     */
    public void get() {
        // Called only after the user confirms the remote-data dialog; the task gets no arguments.
        ProductTask productTask = new ProductTask(MainActivity.this);
        productTask.execute();
    }

    /**
     * 导出excel文档
     */
    public void excelExport() {
        // Called only after the user confirms the export dialog.
        ExcelExportTask productTask = new ExcelExportTask(MainActivity.this);
        productTask.execute();
    }
}
