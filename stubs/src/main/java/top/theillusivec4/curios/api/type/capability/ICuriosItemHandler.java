// Stand-in for Curios' ICuriosItemHandler (the Curios mod is not available here).
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;
import top.theillusivec4.curios.api.type.inventory.CurioStacksHandler;

/** An entity's curio slots, by slot type. */
public interface ICuriosItemHandler {

    Map<String, CurioStacksHandler> getCurios();

    Optional<CurioStacksHandler> getStacksHandler(String identifier);
}
