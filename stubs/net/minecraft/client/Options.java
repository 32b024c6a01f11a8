// Stand-in for Minecraft's Options: the options garretia reads, held as plain values.
package net.minecraft.client;

public class Options {
    /** The clouds option. */
    public final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    /** The brightness option. */
    public final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    /** The render distance in chunks in effect. */
    public int renderDistance = 12;

    /** cloudStatus. */
    public OptionInstance<CloudStatus> m_232050_() {
        return cloudStatus;
    }

    /** getCloudsType: the clouds option's value. */
    public CloudStatus m_92174_() {
        return cloudStatus.m_231551_();
    }

    /** gamma. */
    public OptionInstance<Double> m_231927_() {
        return gamma;
    }

    /** getEffectiveRenderDistance. */
    public int m_193772_() {
        // Returns the stored value, where the game also caps it at a render distance the server
        // sends.
        return renderDistance;
    }
}
