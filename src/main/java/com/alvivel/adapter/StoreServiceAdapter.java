/*
 * Binds a list of Goods to service rows showing a rounded picture, name, order count, review
 * count, the struck-through price before discount and the current price. getView inflates and
 * looks up widgets only for new rows, storing them in a ViewHolder in the tag, then fills them
 * from the Goods getters on every bind.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.alvivel.bean.Goods;
import com.alvivel.hudong_meidian.R;
import com.alvivel.myview.CornerRoundImageView;

import java.util.List;

/**
 * 店铺内部服务
 * 
 * 
 *
 */
public class StoreServiceAdapter extends BaseAdapter {

    private Context context;
    private List<Goods> list;
    /**
     * Built once from the context in the constructor and reused for each inflation.
     */
    private LayoutInflater mInflater;

    public StoreServiceAdapter(Context context, List<Goods> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(this.context);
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
        // A null convertView means the ListView has no row to recycle, so one is inflated with a
        // null parent and its widgets cached.
        if (convertView == null) {
            // 获得视图
            convertView = mInflater.inflate(R.layout.storedetai_item, null);
            // 获得viewholder
            viewHolder = new ViewHolder();
            // 获得控件
            viewHolder.img_sdi = (CornerRoundImageView) convertView
                    .findViewById(R.id.img_sdi);// 商品图片
            viewHolder.tv_sdi_name = (TextView) convertView
                    .findViewById(R.id.tv_sdi_name);// 名称
            viewHolder.tv_sdi_deal = (TextView) convertView
                    .findViewById(R.id.tv_sdi_deal);// 成单量
            viewHolder.tv_sdi_review = (TextView) convertView
                    .findViewById(R.id.tv_sdi_review);// 评论
            viewHolder.tv_sdi_distance = (TextView) convertView
                    .findViewById(R.id.tv_sdi_distance);// 距离

            viewHolder.tv_sdi_priced = (TextView) convertView
                    .findViewById(R.id.tv_sdi_priced);// 折扣前的价格
            // The strike-through is set only when the view is created; recycled views already
            // carry it. The paint's other flags, such as anti-aliasing, are kept.
            viewHolder.tv_sdi_priced.getPaint().setFlags(
                    viewHolder.tv_sdi_priced.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

            viewHolder.tv_sdi_nowpri = (TextView) convertView
                    .findViewById(R.id.tv_sdi_nowpri);// 现在价格
           
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 异步加载图片
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        // A new BitmapUtils is created on each bind, and display loads gs_pic into the image view
        // asynchronously.
        bitmapUtils.display(viewHolder.img_sdi, list.get(position).getGs_pic());
        viewHolder.tv_sdi_name.setText(list.get(position).getGs_name());// 服务名称
        // Counts are appended to fixed labels, e.g. a count of 12 shows as 成单量：12.
        viewHolder.tv_sdi_deal.setText("成单量：" + list.get(position).getGs_num());// 成单量
        viewHolder.tv_sdi_review.setText("评论：" + list.get(position).getGs_count());// 评论

        // 价格
        viewHolder.tv_sdi_priced.setText("¥" + list.get(position).getGs_pri());// 为折扣前的价格
      
        // Both prices get a ¥ prefix and are otherwise shown exactly as the getters return them,
        // e.g. 88 shows as ¥88.
        viewHolder.tv_sdi_nowpri.setText("¥" + list.get(position).getGs_price());// 现价

        return convertView;
    }

    /**
     * Caches the row's widgets so recycled rows avoid repeated findViewById calls.
     */
    class ViewHolder {

        CornerRoundImageView img_sdi;
        TextView tv_sdi_name;
        TextView tv_sdi_deal;
        TextView tv_sdi_review;
        TextView tv_sdi_distance;

        TextView  tv_sdi_priced;
        TextView tv_sdi_nowpri;
    }
}
