// Stand-in host: console verbs for the Sable stand-in.
package host;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModList;

final class SableVerbs {
    private SableVerbs() {
    }

    static void register() {
        Verbs.register("sable", "sable assemble <name> <x1> <y1> <z1> <x2> <y2> <z2> | sable remove <name> | sable list",
                (server, args) -> {
                    if (!ModList.get().isLoaded("sable")) {
                        server.output("sable is not loaded");
                        return;
                    }
                    switch (args[0]) {
                        case "assemble" -> {
                            Console.only(args, 8);
                            ServerSubLevel subLevel = Sable.assemble(server.level(), pos(args, 2), pos(args, 5), args[1]);
                            server.output("sable assembled " + describe(subLevel));
                        }
                        case "remove" -> server.output(Sable.remove(Console.only(args, 2)[1])
                                ? "sable removed " + args[1] : "sable: no sub-level named " + args[1]);
                        case "list" -> {
                            Console.only(args, 1);
                            for (ServerLevel level : server.getAllLevels()) {
                                for (ServerSubLevel subLevel : ServerSubLevelContainer.of(level).getAllSubLevels()) {
                                    server.output("sable " + describe(subLevel));
                                }
                            }
                        }
                        default -> throw new IllegalArgumentException("unknown sable action " + args[0]);
                    }
                });
    }

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static String describe(ServerSubLevel subLevel) {
        Pose3d pose = subLevel.logicalPose();
        return String.format(Locale.ROOT, "%s %s in %s: %d blocks in the plot at x %d z %d, position %.2f %.2f %.2f,"
                        + " orientation %.3f %.3f %.3f %.3f",
                subLevel.getName(), subLevel.getUniqueId(), subLevel.getLevel().dimension().location(),
                subLevel.getPlot().getBlocks().size(), subLevel.getPlot().getMinX(), subLevel.getPlot().getMinZ(),
                pose.position().x, pose.position().y, pose.position().z,
                pose.orientation().x, pose.orientation().y, pose.orientation().z, pose.orientation().w);
    }
}
