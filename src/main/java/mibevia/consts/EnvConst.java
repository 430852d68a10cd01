package mibevia.consts;

import java.io.File;

/**
 * Environment constants: where the icons are read from, and the protocol version that a login
 * must carry.
 */
public class EnvConst {
    public static String IMG_PATH = "images" + File.separator;       //Icons, relative to the working directory
    public static String LPDC_VERSION = "1.0";                        //Version sent first in every login; no ':'
}
