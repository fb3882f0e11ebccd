/*
 * Plain holder for a news list reply: a list of BaseNewsModel items plus uid, waste_time, describe
 * and new_list_size as strings, each with a getter and a setter.
 */
package com.renbelia.newsapp.data;

import java.util.List;

public class NewResultBean {

	private List<BaseNewsModel> result;
	private String uid;
	private String waste_time;
	private String describe;
	/**
	 * Stored as given, not computed from result, so nothing ties it to result.size().
	 */
	private String new_list_size;

	public List<BaseNewsModel> getResult() {
		return result;
	}

	public void setResult(List<BaseNewsModel> result) {
		this.result = result;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getWaste_time() {
		return waste_time;
	}

	public void setWaste_time(String waste_time) {
		this.waste_time = waste_time;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getNew_list_size() {
		return new_list_size;
	}

	public void setNew_list_size(String new_list_size) {
		this.new_list_size = new_list_size;
	}

}
