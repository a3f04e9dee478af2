// Stand-in for the CAF list of principal models (com.webmethods.caf.faces.data.dir.PrincipalModelList).
package com.webmethods.caf.faces.data.dir;

import java.util.ArrayList;
import java.util.List;

public class PrincipalModelList
{
    private final List<IPrincipalProvider> models;

    public PrincipalModelList(ArrayList<IPrincipalProvider> models)
    {
        this.models = new ArrayList<IPrincipalProvider>(models);
    }

    public IPrincipalProvider get(int index)
    {
        return models.get(index);
    }

    public int size()
    {
        return models.size();
    }
}
