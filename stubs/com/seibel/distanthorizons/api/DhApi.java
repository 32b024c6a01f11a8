// Stand-in for Distant Horizons' DhApi: the event register, generator overrides and delayed objects garretia uses.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.config.DhApiConfigs;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;
import com.seibel.distanthorizons.api.enums.config.EDhApiDepthRange;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.override.DhApiWorldGenOverrides;
import com.seibel.distanthorizons.api.objects.DhApiResult;

public final class DhApi {
    /** Event handlers, bound by the abstract event class they extend. */
    public static final DhApiEventRegister events = new DhApiEventRegister();
    /** World generators registered per level. */
    public static final DhApiWorldGenOverrides worldGenOverrides = new DhApiWorldGenOverrides();

    private DhApi() {
    }

    /** Objects DH sets up once it has loaded; here they start as plain working values. */
    public static final class Delayed {
        /** Wraps whatever object it is given; air wraps null. */
        public static IDhApiWrapperFactory wrapperFactory = new IDhApiWrapperFactory() {
            private final IDhApiBlockStateWrapper air = () -> null;

            @Override
            public IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper level) {
                Object state = objects[0];
                return () -> state;
            }

            @Override
            public IDhApiBlockStateWrapper getAirBlockStateWrapper() {
                return air;
            }

            @Override
            public IDhApiBiomeWrapper getBiomeWrapper(String resourceLocation, IDhApiLevelWrapper level) {
                return () -> resourceLocation;
            }
        };
        /** Config values that store what is set through them. */
        public static DhApiConfigs configs = new DhApiConfigs();
        /** With no DH renderer there are no textures to report. */
        public static IDhApiRenderProxy renderProxy = new IDhApiRenderProxy() {
            @Override
            public DhApiResult<Integer> getDhColorTextureGlId() {
                // Always fails in this stub, while Distant Horizons' render proxy reports its
                // color texture id once its renderer is running.
                return DhApiResult.createFail("no Distant Horizons renderer");
            }

            @Override
            public DhApiResult<Integer> getDhDepthTextureGlId() {
                return DhApiResult.createFail("no Distant Horizons renderer");
            }

            @Override
            public EDhApiDepthRange getDepthRange() {
                return EDhApiDepthRange.NEG_ONE_TO_POS_ONE;
            }

            @Override
            public EDhApiDepthDirection getDepthDirection() {
                return EDhApiDepthDirection.NEAR_TO_FAR;
            }
        };

        private Delayed() {
        }
    }
}
