/*
 * Builds a fixed map from short keys to AppInfo records once, at class load, and MyApplication
 * looks it up by a manifest meta-data value. Every record uses the same argument pattern: two
 * identifiers, an article index address, a version JSON address, the number 2, a dotted name and
 * false.
 */
package com.syretro.webapp.until;

import java.util.HashMap;
import java.util.Map;

public class Constant {

    /**
     * Public and not final, so other code can replace the map. getAppInfos runs during static
     * initialization, before any lookup.
     */
    public static Map<String, AppInfo> appInfos=getAppInfos();
    private static Map<String,AppInfo> getAppInfos(){
        // Keys must be distinct, because put replaces an earlier entry that has the same key.
        Map<String,AppInfo> aps=new HashMap<>();

        AppInfo ap=new AppInfo("krtjzfpcg","krtJZFPcg",
                "http://203.0.113.1:9004/fp_lasa/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-cgjzfp.json",
                2,"test.krtjzfpcg.main",false);
        aps.put("app1",ap);
        ap=new AppInfo("krtjzfpcgtest","krtJZFPcgtest",
                "https://app.county.example:442/fp_jinzhai/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-fp_jinzhai.json",
                2,"test.krtjzfpcgtest.main",false);
        aps.put("app2",ap);

        ap=new AppInfo("krtjzfsl","krtJZFPsl",
                "http://203.0.113.3:8094/fp_sluo/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-sljzfp.json",
                2,"test.krtjzfsl.main",false);
        aps.put("appsl",ap);

        ap=new AppInfo("krtjzfpqhd","krtJZFPqhd",
                "http://203.0.113.3:8094/fp_qhd/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-qhdjzfp.json",
                2,"test.krtjzfpqhd.main",false);
        aps.put("appqhd",ap);

        ap=new AppInfo("krtjzfp211","krtJZFP211",
                "http://203.0.113.4:8092/fp_town/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-jzfp211.json",
                2,"test.krtjzfp211.main",false);
        aps.put("app211",ap);

        ap=new AppInfo("krtjzfpwn","krtJZFPwn",
                "http://203.0.113.3:8092/fp_wn/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-wnjzfp.json",
                2,"test.krtjzfpwn.main",false);
        aps.put("appwn",ap);

        ap=new AppInfo("krtjzfped","krtjzfped",
                "http://203.0.113.3:8092/fp_erds/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-eedsjzfp.json",
                2,"test.krtjzfped.main",false);
        aps.put("apped",ap);

        ap=new AppInfo("krtjzfpls","krtjzfpls",
                "http://203.0.113.5:9004/fp_lasa/app/article!index.do",
                "http://203.0.113.2:8887/krtAppCenter/upload/json/version-lsjzfp.json",
                2,"test.krtjzfpls.main",false);
        aps.put("appls",ap);

        // This entry passes an empty version address where the others give a JSON location.
        ap=new AppInfo("krtjzfpzy","krtjzfpzy",
                "http://203.0.113.3:8093/fp_zunyi/app/article!index.do",
                "",
                2,"test.krtjzfpzy.main",false);
        aps.put("appzy",ap);
        return aps;
    }
}
