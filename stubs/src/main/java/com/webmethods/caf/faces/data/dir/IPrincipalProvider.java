// Stand-in for the CAF principal model (com.webmethods.caf.faces.data.dir.IPrincipalProvider).
package com.webmethods.caf.faces.data.dir;

public interface IPrincipalProvider
{
    String getDisplayName();
}
