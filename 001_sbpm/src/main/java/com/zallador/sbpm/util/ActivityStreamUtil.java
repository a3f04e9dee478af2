package com.zallador.sbpm.util;

import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.activitystream.Comment;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityStreamUtil {

	private static final int DEFAULT_PAGE_NUM = 1;
	
	/**
	 * This method will build the @ CaseSearchQueryHolder object for comments fetch.
	 * Without a given query, the page size is containers * comments per container.
	 * @param oQuery - CaseSearchQueryHolder
	 * @param iNumOfContainers - No. of containers to be returned.
	 * @param iNumOfCommentsPerContainer - No. of comments per container.
	 * @param strCategory - Category of comment
	 * @return - CaseSearchQueryHolder.
	 */
	public static CaseSearchQueryHolder buildCaseSearchQueryHolder(CaseSearchQueryHolder oQuery, int iNumOfContainers,
            int iNumOfCommentsPerContainer, String strCategory) {
		
		// Without a query, the first fetch asks for just enough rows to fill every container, e.g.
		// 5 containers * 3 comments = 15 rows.
		int iPageSize = iNumOfContainers*iNumOfCommentsPerContainer;
		// A given query is changed in place and returned, and strCategory is then ignored; a page
		// size of 15 becomes 30 on the next call.
		if(oQuery != null) {
			iPageSize = oQuery.getPageSize() * 2; // the page was full and the groups are still open: fetch a larger one
			oQuery.setPageSize(iPageSize);
		} else {
			oQuery = new CaseSearchQueryHolder(iPageSize, DEFAULT_PAGE_NUM, false, strCategory);
		}

		return oQuery;
    }
	
	/**
	 * This method will accept 2 arrays having containers of comments and will merge these reverse sorted arrays.
	 * The first comment of each container is compared; the container with the latest comment always comes 1st.
	 * @param oCommentsContainer1 - Comments Container 1
	 * @param oCommentsContainer2 - Comments Container 2
	 * @param returnSize - return size of comment containers.
	 * @return - CommentsContainerList
	 */
	 public static CommentsContainerList sortedMerge(CommentsContainer oCommentsContainer1[], CommentsContainer oCommentsContainer2[],Integer returnSize) {

				CommentsContainerList oCommentsContainerList = new CommentsContainerList(returnSize);
				int iPointer1 = 0, iPointer2 = 0;
				Comment oComment1 = null,oComment2 = null;
				// Both arrays must be ordered latest-first, and every container must hold at least
				// one comment, or get(0) fails.
				for (int i = 0; i < returnSize; i++) {
					if(iPointer1 < oCommentsContainer1.length) {
						oComment1 = oCommentsContainer1[iPointer1].getComments().get(0);
					}
					if(iPointer2 < oCommentsContainer2.length) {
						oComment2 = oCommentsContainer2[iPointer2].getComments().get(0);
					}
					if(oComment1!=null && oComment2!=null) {
						// On equal timestamps the container from the first array wins.
						if(oComment1.getTimestamp().compareTo(oComment2.getTimestamp()) >=0) {
							oCommentsContainerList.addCommentContainer(oCommentsContainer1[iPointer1]);
							iPointer1++;
						} else {
							oCommentsContainerList.addCommentContainer(oCommentsContainer2[iPointer2]);
							iPointer2++;
						}
					} else if(oComment1!=null && oComment2==null) {
						oCommentsContainerList.addCommentContainer(oCommentsContainer1[iPointer1]);
						iPointer1++;
					} else if(oComment1==null && oComment2!=null) {
						oCommentsContainerList.addCommentContainer(oCommentsContainer2[iPointer2]);
						iPointer2++;
					} else {
						// Both arrays are used up, so the list may hold fewer than returnSize
						// containers.
						break;
					} 
					// Cleared on each pass so an exhausted array's last comment is not compared
					// again, which would push its pointer past the end.
					oComment1 = null;
					oComment2 = null;
					
				}
			  return oCommentsContainerList;
			}
	 
	 /**
	  * This method will create comment containers, keyed by related object, from the Search Query Response.
	  * At most numOfContainers containers are created, each holding at most numOfCommentsPerContainer comments,
	  * in the order of the Query Response.
	  * @param userId
	  * @param oCaseActivityCommentList
	  * @param numOfContainers
	  * @param numOfCommentsPerContainer
	  * @return map of related object id to its comments container
	  */
	public static Map<String, CommentsContainer>  populateCaseCommentsContainer(
			String userId,
			Collection<CaseActivityComment> oCaseActivityCommentList,
			int numOfContainers, int numOfCommentsPerContainer) {
		
		// Insertion order keeps containers in the order their first comment appears in the
		// response; numOfContainers is only an initial capacity here.
		Map<String, CommentsContainer> oTempCommentsContainerMap = new LinkedHashMap<String, CommentsContainer>(numOfContainers);
		for(CaseActivityComment oCaseActivityComment: oCaseActivityCommentList) {
								
			String strKey = oCaseActivityComment.getRelatedTo().getContent();
			// Comments for a full container, or for keys arriving after the container limit is
			// reached, are dropped rather than kept for later.
			if(oTempCommentsContainerMap.containsKey(strKey)) {
				if(oTempCommentsContainerMap.get(strKey).getComments().size() < numOfCommentsPerContainer) {
					Comment oTempComment = new Comment(userId, oCaseActivityComment);
					oTempCommentsContainerMap.get(strKey).addComment(oTempComment);
				}
			} else {
				//If container capacity reached, don't add more containers.
				if(oTempCommentsContainerMap.entrySet().size() < numOfContainers ) {
					CommentsContainer oTempCommentsCntr = new CommentsContainer(oCaseActivityComment);
					Comment oTempComment = new Comment(userId, oCaseActivityComment);
					oTempCommentsCntr.addComment(oTempComment);
					oTempCommentsContainerMap.put(strKey, oTempCommentsCntr);
				}				
			}

		}
		return oTempCommentsContainerMap;
	}
	
	/**
	 * This method will check both dimensions of the containers:
	 * 1. Comments list in each container
	 * 2. no of containers
	 * @param oCommentsContainerMap
	 * @param numOfContainers
	 * @param numOfCommentsPerContainer
	 * @return true if every container is full and the number of containers is reached
	 */
	public static boolean isCaseCommentsGrouped(Map<String, CommentsContainer> oCommentsContainerMap, int numOfContainers, int numOfCommentsPerContainer) {
		boolean bCaseCommentsGrouped = false;

		// Only an exact container count qualifies; with no containers the loop never runs and the
		// result stays false.
		if(oCommentsContainerMap.entrySet().size() == numOfContainers) {
			for (Map.Entry<String, CommentsContainer> oEntry : oCommentsContainerMap.entrySet()) {
				if (oEntry.getValue().getComments().size() == numOfCommentsPerContainer) {
					bCaseCommentsGrouped = true;
				} else {
					bCaseCommentsGrouped = false;
					break;
				}
			}
		}
		return bCaseCommentsGrouped;
	}
	
	/**
	 * Builds a new comment related to the container's type and id, taking its text from the
	 * container's additional properties.
	 */
	public static CaseActivityComment buildCaseActivityComment(CommentsContainer oCommentsContainer) {
		CaseActivityComment oTempCaseActivityComment = null;
		InnerCaseField oCategory = new InnerCaseField();
		oCategory.setContent("29");
		InnerCaseField oRelatedTo = new InnerCaseField();
		oRelatedTo.setTypeAttribute(oCommentsContainer.getTypeId());
		oRelatedTo.setContent(oCommentsContainer.getId());
		oTempCaseActivityComment = new CaseActivityComment();
		//Comments are visible to the customer by default.
		oTempCaseActivityComment.setVisibleToCustomer("1");
		// The cast fails if the text property is not a String; a missing property gives a null
		// description.
		oTempCaseActivityComment.setDescription((String) oCommentsContainer.getAdditionalProperties().get("text"));
		oTempCaseActivityComment.setCategory(oCategory);
		oTempCaseActivityComment.setRelatedTo(oRelatedTo);
		return oTempCaseActivityComment;
	}
	
}
