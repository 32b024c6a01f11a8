package dev.garretia.client;

import com.seibel.distanthorizons.core.config.Config;
import com.seibel.distanthorizons.core.config.types.ConfigEntry;

import dev.garretia.GarreTia;

import java.util.Arrays;

/**
 * Keeps DragonMineZ's invisible ladder block out of Distant Horizons' rendering, by adding it to
 * DH's list of ignored blocks.
 */
final class DhLadder {

    static final String LADDER = "dragonminez:invisible_ladder_block";

    /** Appends the ladder to DH's ignored blocks, set through DH's API value, and logs the result. */
    static void hide() {
        ConfigEntry<String> ignored = Config.Client.Advanced.Graphics.Culling.ignoredRenderBlockCsv;
        // withBlock skips a ladder already listed, so calling this again does not duplicate it.
        ignored.setApiValue(withBlock(ignored.getTrueValue(), LADDER), "garretia");
        GarreTia.LOG.info("[garretia] Distant Horizons' ignored blocks: {}", ignored.get());
    }

    /** The comma-separated list with the block appended, unless it is already there. */
    static String withBlock(String csv, String block) {
        // A null or blank list becomes just the block.
        if (csv == null || csv.isBlank()) return block;
        // Entries are trimmed before comparing, so spaces after commas still match. The match is
        // case-sensitive.
        if (Arrays.stream(csv.split(",")).map(String::trim).anyMatch(block::equals)) return csv;
        return csv + "," + block;
    }

    private DhLadder() {}
}
