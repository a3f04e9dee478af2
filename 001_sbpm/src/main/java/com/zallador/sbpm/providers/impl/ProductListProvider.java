/*
 * Builds the list of installed products by reading every plain file in the install/products
 * directory next to the server home and parsing each line that contains "product=". Each such line
 * is split on slashes: the third segment holds the code and version joined by an underscore, and
 * the last segment holds the name.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.model.Product;
import com.zallador.sbpm.providers.IProductListProvider;
import com.webmethods.rtl.util.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ProductListProvider implements IProductListProvider{

    @Override
    public List<Product> getInstalledProductsList(String userId) throws BCLocalizedException {
        String serverHome = System.getProperty("server.home");
        // Removes everything from MWS/server/ onward, so /opt/x/MWS/server/default becomes
        // /opt/x/, which keeps the trailing separator the next path needs.
        String productDirPath = serverHome.replaceAll("MWS\\" + File.separator + "server\\" + File.separator + ".*", "");
        
        File productDirectory = new File(productDirPath +"install" + File.separator + "products");
        File[] listOfProduct = productDirectory.listFiles();
        ArrayList<String> productVersionRaw = new ArrayList<String>();
        ArrayList<Product> productList = new ArrayList<Product>();
        
        for (File file : listOfProduct) {
          if (file.isFile()) {
            try (Scanner scanner = new Scanner(file)) {
              while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.contains("product=")) {
                  String[] productInfo = line.split("/");
                  // For a line such as a/b/X_1.0/Name, this segment is X_1.0, which gives code X
                  // and version 1.0.
                  String versionInfo = productInfo[2];
                  
                  String productName = productInfo[productInfo.length -1];
                  // The version,name key skips a product that is listed in more than one file.
                  if(!productVersionRaw.contains(versionInfo +"," + productName)) {
                      productVersionRaw.add(versionInfo +"," + productName);
                      Product product = new Product();
                      product.setCode(versionInfo.split("_")[0]);
                      product.setVersion(versionInfo.split("_")[1]);
                      product.setName(productName);
                      productList.add(product);
                  }
                }
              }
            } 
            catch (FileNotFoundException ex) {
                Debug.warn(ex);
                // A file that cannot be opened is reported in the user's locale.
                throw new BCLocalizedException("SBPAPII0051", ProviderHelper.getUserLocale(userId));
            }        
          }
        }
        return productList;
    }

}
