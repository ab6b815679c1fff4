/*
 * Binds favourite stores, given as maps, to list rows that show a store picture, name, order
 * count, review count, type icon and rating. Rows are reused through a ViewHolder kept in the view
 * tag; the picture goes through Picasso sized to the image view's measured size, and the type icon
 * is picked from a numeric store type.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.alvivel.hudong_meidian.R;

import java.util.List;
import java.util.Map;

/**
 * 收藏列表adapter
 * 
 **/
public class ShouCangAdapter extends BaseAdapter {

    String tag = "hudong";
    private Context context;
    private List<Map<String, Object>> list;
    public ImageLoader imageLoader;

    public ShouCangAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
        // tag.
        if (convertView == null) {
            // 获得视图
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_listview_item, null);
            // 获得viewholder
            viewHolder = new ViewHolder();
            // 获得控件
            viewHolder.img_sy_store = (ImageView) convertView.findViewById(R.id.img_sc_store);
            viewHolder.tv_sy_storename = (TextView) convertView.findViewById(R.id.tv_sc_storename);
            viewHolder.img_sy_storetype = (ImageView) convertView.findViewById(R.id.img_sc_storetype);
            viewHolder.rtb_sy_stitle = (RatingBar) convertView.findViewById(R.id.rtb_sc_stitle);
            viewHolder.tv_sy_deal = (TextView) convertView.findViewById(R.id.tv_sc_deal);
            viewHolder.tv_sy_review = (TextView) convertView.findViewById(R.id.tv_sc_review);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 店铺图片的显示
        viewHolder.img_sy_store.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so width and height are the image view's own
        // desired size, not its laid-out size; these feed resize below.
        int width = viewHolder.img_sy_store.getMeasuredWidth();
        int height = viewHolder.img_sy_store.getMeasuredHeight();

        // Picasso shows the avatar drawable while loading and on failure, and loading into a
        // recycled ImageView cancels that view's earlier request.
        Picasso.with(context).load(list.get(position).get("pic").toString()).resize(width, height)// 调整图片大小
                .placeholder(R.drawable.avatar) // 设置占位图
                .error(R.drawable.avatar) // 设置错误图片
                .into(viewHolder.img_sy_store);
        viewHolder.tv_sy_storename.setText(list.get(position).get("name").toString());
        // num and count are shown as-is after their labels; a missing key throws
        // NullPointerException.
        viewHolder.tv_sy_deal.setText("成单量：" + list.get(position).get("num").toString());
        viewHolder.tv_sy_review.setText("评论：" + list.get(position).get("count").toString());

        // s_id must be an integer string: 1 picks mr, 2 picks mf, and any other number, such as 0
        // or 3, picks mrmf; non-numeric text throws NumberFormatException.
        int st_type = Integer.parseInt(list.get(position).get("s_id").toString());
        if (st_type == 1) { // 美容
            viewHolder.img_sy_storetype.setImageResource(R.drawable.mr);
        } else if (st_type == 2) { // 美发
            viewHolder.img_sy_storetype.setImageResource(R.drawable.mf);
        } else { // 美容加美发
            viewHolder.img_sy_storetype.setImageResource(R.drawable.mrmf);
        }
        // level is parsed as a float, e.g. "4" shows four stars.
        viewHolder.rtb_sy_stitle.setRating(Float.parseFloat(list.get(position).get("level").toString()));

        return convertView;
    }

    class ViewHolder {
        ImageView img_sy_store;
        TextView tv_sy_storename;
        ImageView img_sy_storetype;
        RatingBar rtb_sy_stitle;
        TextView tv_sy_deal;
        TextView tv_sy_review;
    }

}
