/*
 * Mutable holder that gathers every parameter of a task search into one object; it carries no JAXB
 * or Jackson annotation. The search-term list starts empty, not null, while every other field
 * starts at null, 0 or false. Nothing here checks paging values or how the keyword and the terms
 * combine.
 */
package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A task search: keyword or search terms, task type, paging, sorting and
 * what to include in the result.
 */
public class TaskSearchQueryHolder {

	private String keyword;
	private String taskTypeId;
	/**
	 * Starts as an empty ArrayList, so callers can add terms without a null check. setSearchTerms
	 * can still replace it with null.
	 */
	private List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();
	/**
	 * pageNum, pageSize and maxResults are ints that default to 0 and are not range checked here.
	 */
	private int pageNum;
	private int pageSize;
	private int maxResults;
	private String sortField;
	private boolean sortAscending;
	private boolean includeBusinessData;
	/**
	 * A plain flag stored as given; it defaults to false.
	 */
	private boolean pageCountReq;
	private boolean searchInbox;
	private boolean showNonActiveTasks;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getTaskTypeId() {
		return taskTypeId;
	}

	public void setTaskTypeId(String taskTypeId) {
		this.taskTypeId = taskTypeId;
	}

	public List<SearchTerm> getSearchTerms() {
		return searchTerms;
	}

	public void setSearchTerms(List<SearchTerm> searchTerms) {
		this.searchTerms = searchTerms;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	/**
	 * Named getSortAscending rather than isSortAscending. For a boolean, bean rules accept both
	 * forms, so the property is still sortAscending.
	 */
	public boolean getSortAscending() {
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	public boolean isIncludeBusinessData() {
		return includeBusinessData;
	}

	public void setIncludeBusinessData(boolean includeBusinessData) {
		this.includeBusinessData = includeBusinessData;
	}

	public boolean isPageCountReq() {
		return pageCountReq;
	}

	public void setPageCountReq(boolean pageCountReq) {
		this.pageCountReq = pageCountReq;
	}

	public boolean isSearchInbox() {
		return searchInbox;
	}

	public void setSearchInbox(boolean searchInbox) {
		this.searchInbox = searchInbox;
	}

	public boolean isShowNonActiveTasks() {
		return showNonActiveTasks;
	}

	public void setShowNonActiveTasks(boolean showNonActiveTasks) {
		this.showNonActiveTasks = showNonActiveTasks;
	}

}
