// Stand-in for My webMethods Server's keyword mechanics over the in-memory KeywordStore.
package com.webmethods.portal.mech.socialkeyword.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.socialkeyword.IKeywordMechanics;
import com.webmethods.portal.service.socialkeyword.Keyword;

import java.util.List;

public class KeywordMechanics implements IKeywordMechanics, IMechanics
{
    /** The keyword of that name (case-insensitive) and type, or null. */
    public Keyword getKeyword(String name, String type)
    {
        return KeywordStore.getInstance().find(name, type);
    }

    public List<Keyword> listKeywordsByType(String type)
    {
        return KeywordStore.getInstance().byType(type);
    }
}
