/*
 * Hands out a new DAO on each call; nothing is cached here.
 */
package com.telberex.ishare.db;

public class DaoFactory {
	
	public static CartGoodsDaoImpl getCartGoodsDao(){
		return new CartGoodsDaoImpl();
	}
	public static WeiboOpenDao getWeiboDao(){
		return new WeiboOpenDao();
	}
}
