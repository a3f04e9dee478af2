/*
 * Wrapper whose single productList member maps the JSON array of Product entries. Unknown members
 * are ignored, and the list is null until set.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The products installed on a server.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductList
{
    private List<Product> productList;

    public List<Product> getProductList()
    {
        return productList;
    }

    public void setProductList(List<Product> productList)
    {
        this.productList = productList;
    }

}
