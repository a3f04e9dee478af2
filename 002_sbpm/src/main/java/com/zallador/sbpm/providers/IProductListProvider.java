package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.model.Product;

import java.util.List;

/**
 * Give the list of installed products other than My Task engine
 *
 */
public interface IProductListProvider {
	
	/**
	 * Returns the list of install product(other than MyTasks engine)
	 * 
	 * @param userId
	 * 			-user id of the logged in user
	 * @return List of products
	 * @throws BCLocalizedException
	 */
	public List<Product> getInstalledProductsList(String userId) throws BCLocalizedException;

}
