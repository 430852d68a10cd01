package mibevia.enums;

/**
 * Tiers of MibeVia sites.
 */

public class TierType {
    /**
     * Tier codes start at 1, so 0 matches neither tier.
     */
    public static int CLIENT = 1;           //MibeVia end-user site
    public static int SERVER = 2;           //Chat server site

}
