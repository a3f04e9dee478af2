/*
 * Builds a relative lookup query URL from string properties set through the setters, with the
 * class marked as a JAXB root element. getParsedUrl starts with the lookup object id and appends
 * the fieldList, filter, sort, paging and record-count parameters. A USER lookup always gets a
 * fixed filter plus an optional name clause. Caller values pass through encodeQueryValue, and a
 * final pass percent-encodes any remaining literal spaces and quotes.
 */
package com.zallador.sbpm.model;

import com.webmethods.rtl.util.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CaseLookupQueryHolder
{
  
  private String lookupObjectId;
  private String fieldList;
  private String filter;
  private String filterType;
  private String pageNumber;
  private String pageSize;
  private String sortBy;
  private String sortOrder;
  /**
   * Kept as a Boolean so that null can leave the getTotalRecordCount parameter out entirely.
   */
  private Boolean totalRecordCount;
  
  public String getParsedUrl()
  {

    StringBuilder caseRecordsQueryPartialUrl = new StringBuilder();
    
    // lookupObjectId must not be null, because the USER check below calls equalsIgnoreCase on it
    // and would throw.
    caseRecordsQueryPartialUrl.append(getLookupObjectId());

    if (StringTools.isEmpty(getFieldList()))
    {
      caseRecordsQueryPartialUrl.append("?fieldList=*");
    }
    else
    {
      caseRecordsQueryPartialUrl.append("?fieldList=").append(encodeQueryValue(getFieldList()));
    }
    if (getLookupObjectId().equalsIgnoreCase("USER"))
    {
      // Literal spaces and quotes in this fixed clause become %20 and %27 only in the replace at
      // the end of the method.
      caseRecordsQueryPartialUrl.append("&filter=(user_type equals 'p' and active equals '1')");
      if (!StringTools.isEmpty(getFilter()))
      {
        // A null filterType, or any value other than CONTAINS in any case, falls back to the
        // first_name prefix match.
        if (getFilterType() != null && getFilterType().equalsIgnoreCase("CONTAINS"))
        {
          // Quotes are doubled before encoding, so O'Neil becomes O''Neil and then O%27%27Neil.
          caseRecordsQueryPartialUrl.append("and (NAME contains '").append(encodeQueryValue(getFilter().replace("'", "''"))).append("')");
        }
        else
        {
          caseRecordsQueryPartialUrl.append("and (first_name starts with '").append(encodeQueryValue(getFilter().replace("'", "''"))).append("')");

        }
      }
    }
    else
    {
      if (!StringTools.isEmpty(getFilter()))
      {
        caseRecordsQueryPartialUrl.append("&filter=").append(encodeQueryValue(getFilter()));
      }
    }
    if (!StringTools.isEmpty(getSortBy()))
    {
      caseRecordsQueryPartialUrl.append("&sortBy=").append(encodeQueryValue(getSortBy()));
    }
    if (!StringTools.isEmpty(getSortOrder()))
    {
      caseRecordsQueryPartialUrl.append("&sortOrder=").append(encodeQueryValue(getSortOrder()));
    }
    // pageNumber is taken as 1-based: "3" yields page=2, and an empty value yields page=0. A
    // non-numeric value throws NumberFormatException.
    if (!StringTools.isEmpty(getPageNumber()))
    {
      // Pagenumber for CAM will be (n-1)
      caseRecordsQueryPartialUrl.append("&page=").append(Integer.parseInt(getPageNumber()) - 1);
    }
    else
    {
      caseRecordsQueryPartialUrl.append("&page=").append(0);
    }
    // An empty value defaults to 10, and a non-numeric one throws NumberFormatException.
    if (!StringTools.isEmpty(getPageSize()))
    {
      caseRecordsQueryPartialUrl.append("&pageSize=").append(Integer.parseInt(getPageSize()));
    }
    else
    {
      caseRecordsQueryPartialUrl.append("&pageSize=").append(10);
    }
    if (getTotalRecordCount()!=null)
    {
      caseRecordsQueryPartialUrl.append("&getTotalRecordCount=").append(getTotalRecordCount());
    }

    // encode blanks and single quotes for the URL
    return caseRecordsQueryPartialUrl.toString().replace(" ", "%20").replace("'", "%27");
   
  }

  /**
   * URLEncoder does form encoding, which writes spaces as plus signs. Turning them into %20 makes
   * "a b" come out as a%20b. A literal plus in the input is already %2B, so this replace leaves it
   * alone.
   */
  private static String encodeQueryValue(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }
    catch (UnsupportedEncodingException e)
    {
      // UTF-8 is a charset the platform must always support, so this branch only wraps the checked
      // exception.
      throw new IllegalStateException(e);
    }
  }

  public String getLookupObjectId()
  {
    return lookupObjectId;
  }

  public void setLookupObjectId(String lookupObjectId)
  {
    this.lookupObjectId = lookupObjectId;
  }

  public String getFieldList()
  {
    return fieldList;
  }

  public void setFieldList(String fieldList)
  {
    this.fieldList = fieldList;
  }

  public String getFilter()
  {
    return filter;
  }

  public void setFilter(String filter)
  {
    this.filter = filter;
  }

  public String getFilterType()
  {
    return filterType;
  }

  public void setFilterType(String filterType)
  {
    this.filterType = filterType;
  }

  public String getPageNumber()
  {
    return pageNumber;
  }

  public void setPageNumber(String pageNumber)
  {
    this.pageNumber = pageNumber;
  }

  public String getPageSize()
  {
    return pageSize;
  }

  public void setPageSize(String pageSize)
  {
    this.pageSize = pageSize;
  }

  public String getSortBy()
  {
    return sortBy;
  }

  public void setSortBy(String sortBy)
  {
    this.sortBy = sortBy;
  }

  public String getSortOrder()
  {
    return sortOrder;
  }

  public void setSortOrder(String sortOrder)
  {
    this.sortOrder = sortOrder;
  }

  public Boolean getTotalRecordCount()
  {
    return totalRecordCount;
  }

  public void setTotalRecordCount(Boolean totalRecordCount)
  {
    this.totalRecordCount = totalRecordCount;
  }
  
}
