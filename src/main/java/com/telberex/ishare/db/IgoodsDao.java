package com.telberex.ishare.db;

import java.util.List;

/**
 * 数据库操作接口（泛型）
 */
public interface IgoodsDao<T> {
	
	/*
	 * 将一个商品数据对象写入数据库
	 */
	public void insert(T data);
	
	/*
	 * 将商品数据对象列表写入数据库
	 */
	public void insert(List<T> listData);
	
	/*
	 * 更新一条商品信息
	 */
	public boolean update(T data);
	
	
	/*
	 * 判断该Id所对应的是否已经存在
	 */
	public boolean checkId(int id);
	
	/*
	 * 从数据库中删除一条数据
	 */
	public void deleteById(int id);
	
	/*
	 * 清空数据库中所有数据
	 */
	public void deleteAll();
	
	/*
	 * 从数据库中通过商品ID查询一条商品信息
	 */
	public T queryById(int id);
	
	/*
	 * 查询出所有数据
	 */
	public List<T> queryAll();
}
