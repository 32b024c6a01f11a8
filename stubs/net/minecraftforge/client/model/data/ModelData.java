// Stand-in for Forge's ModelData: extra data for baked models; garretia only passes EMPTY.
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
