package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;

/**
 * The Interface IActivityStreamProvider.
 */
public interface IActivityStreamProvider {

    /**
     * Gets the comments by container id.
     *
     * @param userId
     *            the user id
     * @param containerType
     *            the container type
     * @param containerId
     *            the container id
     * @param pageSize
     *            the page size
     * @return the comments by container id
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainer getCommentsByContainerID(String userId, String containerType, String containerId,
            int pageSize) throws SbpmException;

    /**
     * Gets the comments by container type.
     *
     * @param userId
     *            the user id
     * @param category
     *            the comments category
     * @param containerTypeId
     *            the container type id
     * @param numOfContainerInstances
     *            the number of containers
     * @param numOfCommentPerInstance
     *            the number of comments per container
     * @return the comments by container type
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainerList getCommentsByContainerType(String userId, String category, String containerTypeId,
            int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException;

    /**
     * Adds the comment.
     *
     * @param userId
     *            the user id
     * @param comments
     *            the comments
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    void addComment(String userId, CommentsContainer comments) throws SbpmException, BCLocalizedException;

    /**
     * Delete comment.
     *
     * @param userId
     *            the user id
     * @param comments
     *            the comments
     * @throws SbpmException
     *             the sbpm exception
     */
    void deleteComment(String userId, CommentsContainer comments) throws SbpmException;

    /**
     * Gets the local comments by container type.
     *
     * @param userId
     *            the user id
     * @param category
     *            the comments category
     * @param containerTypeId
     *            the container type id
     * @param numOfContainerInstances
     *            the number of containers
     * @param numOfCommentPerInstance
     *            the number of comments per container
     * @return the local comments by container type
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainerList getLocalCommentsByContainerType(String userId, String category, String containerTypeId,
            int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException;

    /**
     * Gets the local activity stream.
     *
     * @param userId
     *            the user id
     * @param category
     *            the comments category
     * @param containerTypeId
     *            the container type id
     * @param numOfContainerInstances
     *            the number of containers
     * @param numOfCommentPerInstance
     *            the number of comments per container
     * @return the local activity stream
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainerList getLocalActivityStream(String userId, String category, String containerTypeId,
            int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException;

    /**
     * Gets the comments by process type.
     *
     * @param processModelId
     *            the process model id
     * @param userId
     *            the user id
     * @param numOfContainerInstances
     *            the number of containers
     * @param numOfCommentPerInstance
     *            the number of comments per container
     * @return the comments by process type
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainerList getCommentsByProcessType(String processModelId, String userId, int numOfContainerInstances, int numOfCommentPerInstance)
            throws SbpmException;

    /**
     * Adds the comments to local tasks.
     *
     * @param userId
     *            the user id
     * @param comments
     *            the comments
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    void addCommentsToLocalTasks(String userId, CommentsContainer comments) throws SbpmException, BCLocalizedException;

    /**
     * Delete comments from local tasks.
     *
     * @param userId
     *            the user id
     * @param comments
     *            the comments
     * @throws SbpmException
     *             the sbpm exception
     */
    void deleteCommentsFromLocalTasks(String userId, CommentsContainer comments) throws SbpmException;

    /**
     * Gets the local comments by container id.
     *
     * @param userId
     *            the user id
     * @param containerType
     *            the container type
     * @param containerId
     *            the container id
     * @param pageSize
     *            the page size
     * @return the local comments by container id
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainer getLocalCommentsByContainerID(String userId, String containerType, String containerId,
            int pageSize) throws SbpmException;

}
