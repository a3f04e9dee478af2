// Stand-in for My webMethods Server's social store: keywords by type, the keywords (tags) of application items,
// and endorsements of users for keywords. Experts for keywords are the endorsed users, ranked by summed rating.
package com.webmethods.portal.mech.socialkeyword.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.socialguidance.Guidance;
import com.webmethods.portal.service.socialkeyword.Keyword;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class KeywordStore
{
    private static final KeywordStore INSTANCE = new KeywordStore();

    private int nextID = 1;
    private final Map<String, Map<String, Keyword>> keywordsByType = new LinkedHashMap<String, Map<String, Keyword>>();
    private final Map<Integer, Keyword> byID = new LinkedHashMap<Integer, Keyword>();
    private final Map<String, Set<Integer>> appKeywords = new LinkedHashMap<String, Set<Integer>>();
    /** Rating by "user dbID|endorser dbID|keyword id". */
    private final Map<String, Double> endorsements = new LinkedHashMap<String, Double>();

    public static KeywordStore getInstance()
    {
        return INSTANCE;
    }

    /** The keyword of that name (case-insensitive) and type, or null. */
    public synchronized Keyword find(String name, String type)
    {
        Map<String, Keyword> keywords = keywordsByType.get(type);
        return keywords == null || name == null ? null : keywords.get(name.trim().toLowerCase(Locale.ROOT));
    }

    /** The keyword of that name and type, made when new. */
    public synchronized Keyword acquire(String name, String type)
    {
        Keyword keyword = find(name, type);
        if (keyword == null)
        {
            keyword = new Keyword(nextID++, name.trim());
            byID.put(keyword.getKeywordID(), keyword);
            keywordsByType.computeIfAbsent(type, t -> new LinkedHashMap<String, Keyword>())
                .put(name.trim().toLowerCase(Locale.ROOT), keyword);
        }
        return keyword;
    }

    /** Keywords of a type, by name. */
    public synchronized List<Keyword> byType(String type)
    {
        List<Keyword> list = new ArrayList<Keyword>();
        if (keywordsByType.containsKey(type))
        {
            list.addAll(keywordsByType.get(type).values());
        }
        list.sort((a, b) -> a.getKeywordName().compareToIgnoreCase(b.getKeywordName()));
        return list;
    }

    /** Attaches tags (keywords of type "tag", made when new) to an application item; empty names are skipped. */
    public synchronized void tag(IURI app, List<String> names)
    {
        Set<Integer> ids = appKeywords.computeIfAbsent(appKey(app), k -> new LinkedHashSet<Integer>());
        for (String name : names)
        {
            if (name != null && !name.trim().isEmpty())
            {
                ids.add(acquire(name, "tag").getKeywordID());
            }
        }
    }

    public synchronized void untag(IURI app, List<String> names)
    {
        Set<Integer> ids = appKeywords.get(appKey(app));
        for (String name : names)
        {
            Keyword keyword = find(name, "tag");
            if (ids != null && keyword != null)
            {
                ids.remove(keyword.getKeywordID());
            }
        }
    }

    /** The tags of an application item, in the order they were attached. */
    public synchronized List<Keyword> tags(IURI app)
    {
        List<Keyword> list = new ArrayList<Keyword>();
        Set<Integer> ids = appKeywords.get(appKey(app));
        if (ids != null)
        {
            for (Integer id : ids)
            {
                list.add(byID.get(id));
            }
        }
        return list;
    }

    /** Records (or replaces) the endorser's rating of the user for each keyword; users by name or URI text. */
    public synchronized void endorse(String user, String endorser, double rating, List<Integer> keywordIDs)
    {
        int userID = principal(user).getDirectoryPrincipalID().getDbID();
        int endorserID = principal(endorser).getDirectoryPrincipalID().getDbID();
        for (Integer keywordID : keywordIDs)
        {
            endorsements.put(userID + "|" + endorserID + "|" + keywordID, rating);
        }
    }

    /** Users endorsed for any of the keywords, highest summed rating first (then by name). */
    public synchronized List<Guidance> experts(List<Integer> keywordIDs)
    {
        Map<Integer, Double> scores = new LinkedHashMap<Integer, Double>();
        for (Map.Entry<String, Double> e : endorsements.entrySet())
        {
            String[] key = e.getKey().split("\\|");
            if (keywordIDs.contains(Integer.valueOf(key[2])))
            {
                scores.merge(Integer.valueOf(key[0]), e.getValue(), Double::sum);
            }
        }
        List<Guidance> experts = new ArrayList<Guidance>();
        for (Map.Entry<Integer, Double> e : scores.entrySet())
        {
            IThingID id = ThingService.getInstance().getThingIDFromDbID(e.getKey().intValue());
            DirPrincipal p = id == null ? null : DirectoryStore.getInstance().principal(id);
            if (p != null)
            {
                experts.add(new Guidance(id.toString(), p.getName(), (int) Math.round(e.getValue())));
            }
        }
        experts.sort((a, b) -> a.getRating() != b.getRating() ? b.getRating() - a.getRating()
            : a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
        return experts;
    }

    /** A user by name, else a principal by URI text, alias or database id; PortalException if unknown. */
    private static DirPrincipal principal(String text)
    {
        IURI uri = text == null ? null : DirectoryStore.getInstance().findUser(text);
        if (uri == null && text != null)
        {
            uri = ThingService.getInstance().resolve(text);
        }
        DirPrincipal p = uri == null ? null : DirectoryStore.getInstance().principal(uri);
        if (p == null)
        {
            throw new PortalException("No such principal: " + text);
        }
        return p;
    }

    private static String appKey(IURI app)
    {
        Thing thing = ThingService.getInstance().getThing(app);
        return thing != null ? "#" + thing.getDbID() : String.valueOf(app);
    }
}
