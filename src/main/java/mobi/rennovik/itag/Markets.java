/*
 * Lists the distribution channels the app can be built for. Each constant decides, through four
 * boolean hooks and an update link, which prompts and update checks run. The base methods return
 * the Android Market details link and true for every hook. gphone, hiapk, appchina, nineone, goapk
 * and docomo turn off only the register prompt. amazon and tstore turn off all four hooks, and
 * amazon alone links elsewhere. Constants with empty or no bodies keep every default.
 */
package mobi.rennovik.itag;

public enum Markets {
    google {
    },
    gphone {
        @Override public boolean shouldPopRegister() {
            return false;
        }
    },
    hiapk {
        @Override public boolean shouldPopRegister() {
            return false;
        }
    },
    appchina {
        @Override public boolean shouldPopRegister() {
            return false;
        }
    },
    nineone {
        @Override public boolean shouldPopRegister() {
            return false;
        }
    },
    goapk {
        @Override public boolean shouldPopRegister() {
            return false;
        }
    },
    smartapp {

    },
    getjar {

    },
    hami {

    },
    match {

    },
    docomo {
        @Override public boolean shouldPopRegister() {
            return false;
        }
    },
    amazon {
        @Override public String getUpdateLink(String pkgname) {
            return "http://www.amazon.com/gp/mas/dl/android/" + pkgname;
        }

        @Override public boolean shouldCheckUpdate() {
            return false;
        }

        @Override public boolean shouldPopRegister() {
            return false;
        }

        @Override public boolean shouldPopFeaturedApps() {
            return false;
        }

        @Override public boolean shouldPopRecommendApp() {
            return false;
        }
    },
    androidpit,
    huawei,
    tstore {
        @Override public boolean shouldCheckUpdate() {
            return false;
        }

        @Override public boolean shouldPopRegister() {
            return false;
        }

        @Override public boolean shouldPopFeaturedApps() {
            return false;
        }

        @Override public boolean shouldPopRecommendApp() {
            return false;
        }
    },
    /**
     * The explicit true values equal the defaults, so test differs from google only in skipping
     * the register prompt.
     */
    test {
        @Override public boolean shouldCheckUpdate() {
            return true;
        }

        @Override public boolean shouldPopRegister() {
            return false;
        }

        @Override public boolean shouldPopFeaturedApps() {
            return true;
        }

        @Override public boolean shouldPopRecommendApp() {
            return true;
        }
    };

    /**
     * Get a link to this application in the market.
     *
     * @param packageName The application's package name.
     * @return The URL to this app's listing in the market.
     */
    public String getUpdateLink(String packageName) {
        return "http://market.android.com/details?id=" + packageName;
    }

    /**
     * Whether or not the market should be queried for updates.
     *
     * @return True if automatic update checks should be run.
     */
    public boolean shouldCheckUpdate() {
        return true;
    }
    
    public boolean shouldPopRegister() {
    	return true;
    }
    
    public boolean shouldPopFeaturedApps() {
    	return true;
    }
    
    public boolean shouldPopRecommendApp() {
    	return true;
    }
}
