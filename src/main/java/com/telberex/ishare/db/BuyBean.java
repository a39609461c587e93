/*
 * Plain holder for a bought item's id, picture, name and price. All four are kept as strings with
 * no checks or conversion, and nothing here touches the database.
 */
package com.telberex.ishare.db;

public class BuyBean {
	private String BuyGoodsId;
	private String BuyGoodsPic;
	private String BuyGoodsName;
	private String BuyGoodsPrice;
	
	public String getBuyGoodsId() {
		return BuyGoodsId;
	}
	public void setBuyGoodsId(String buyGoodsId) {
		BuyGoodsId = buyGoodsId;
	}
	public String getBuyGoodsPic() {
		return BuyGoodsPic;
	}
	public void setBuyGoodsPic(String buyGoodsPic) {
		BuyGoodsPic = buyGoodsPic;
	}
	public String getBuyGoodsName() {
		return BuyGoodsName;
	}
	public void setBuyGoodsName(String buyGoodsName) {
		BuyGoodsName = buyGoodsName;
	}
	public String getBuyGoodsPrice() {
		return BuyGoodsPrice;
	}
	public void setBuyGoodsPrice(String buyGoodsPrice) {
		BuyGoodsPrice = buyGoodsPrice;
	}
	
}
