// Stand-in for My webMethods Server's localized names of a thing: one Atom (name, language) per language.
package com.webmethods.portal.service.meta2.thing.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThingNameInfo
{
    private final List<Atom> atoms = new ArrayList<Atom>();

    /** Names by language. */
    public ThingNameInfo(Map<String, String> names)
    {
        for (Map.Entry<String, String> e : names.entrySet())
        {
            atoms.add(new Atom(e.getValue(), e.getKey()));
        }
    }

    public List<Atom> getAtoms()
    {
        return atoms;
    }

    public static class Atom
    {
        private final String name;
        private final String lang;

        public Atom(String name, String lang)
        {
            this.name = name;
            this.lang = lang;
        }

        public String getName()
        {
            return name;
        }

        public String getLang()
        {
            return lang;
        }
    }
}
