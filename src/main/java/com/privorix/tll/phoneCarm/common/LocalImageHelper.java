/*
 * Lists image file paths from the device media store and provides a grid adapter that shows them
 * as downsampled thumbnails and keeps an ordered selection. init must be called with a context
 * before getImages, because the static context is otherwise null. The adapter is both the grid's
 * data source and its click listener, so a tap toggles a path in selected and redraws the grid.
 */
package com.privorix.tll.phoneCarm.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机图片（MediaStore），发布动态和评价页从中选图。
 */
public class LocalImageHelper {

    private static Context context;

    public static void init(Context context) {
        LocalImageHelper.context = context;
    }

    /**
     * 本机图片的路径，新的在前
     */
    public static List<String> getImages() {
        List<String> list = new ArrayList<String>();
        // Only the DATA column is queried, so cursor index 0 below is the file path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor from the resolver yields an empty list instead of an exception.
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * 图片网格：点一下选中（蓝框），再点取消
     */
    public static class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private Context context;
        private List<String> images;
        /** 选中的图片路径，按点选的先后 */
        public List<String> selected = new ArrayList<String>();
        private int size;

        public ImageAdapter(Context context, List<String> images) {
            this.context = context;
            this.images = images;
            // The cell height is 80dp converted to pixels; at density 2.0 that is 160.
            size = (int) (80 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(context);
                iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(6, 6, 6, 6);
            }
            String path = images.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The sample size is the shorter side divided by the cell size, never below 1. A
            // 4000×3000 photo in a 160px cell gives 3000/160 = 18, which the decoder rounds down
            // to a power of two, 16. A picture smaller than the cell gives 0, which is clamped to
            // 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            iv.setImageBitmap(BitmapFactory.decodeFile(path, options));
            // A selected cell gets a colored background that shows through the 6px padding as a
            // frame; other cells are transparent.
            iv.setBackgroundColor(selected.contains(path) ? 0xff33b5e5 : 0);
            return iv;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String path = images.get(position);
            // remove returns true when the path was already selected, so a second tap deselects
            // it; otherwise the path is appended, which keeps tap order for the uploads.
            if (!selected.remove(path)) selected.add(path);
            notifyDataSetChanged();
        }
    }
}
