package com.telberex.ishare.adapter;

/**
 * 晒单选购商品列表的适配器：ShareSearchProductsActivity 只声明了它，从未创建
 */
public class ShareBuyListAdapter {
}
