package com.alvivel.adapter;

/**
 * 视频缩略图加载器（缩略图由 VideoUtil 生成）。CommunityItemAdapter 只创建它，缩略图由适配器的
 * setVideo 自己取。
 */
public class MyVideoThumbLoader {
}
