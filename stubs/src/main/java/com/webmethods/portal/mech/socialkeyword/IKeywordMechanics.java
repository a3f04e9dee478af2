// Stand-in for My webMethods Server's keyword mechanics (com.webmethods.portal.mech.socialkeyword.IKeywordMechanics).
package com.webmethods.portal.mech.socialkeyword;

import com.webmethods.portal.service.socialkeyword.Keyword;

import java.util.List;

public interface IKeywordMechanics
{
    Keyword getKeyword(String name, String type);

    List<Keyword> listKeywordsByType(String type);
}
