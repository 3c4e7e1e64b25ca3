package dev.galtevik.client.dev;

import dev.galtevik.client.GalteVikClient;
import dev.galtevik.client.admin.AdminActions;
import dev.galtevik.client.build.TextColors;
import dev.galtevik.client.screen.CommandBlockScreen;
import dev.galtevik.client.screen.MinecartCommandScreen;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CommandBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Tryb deweloperski: skrypty sterowane tickami klienta, które ustawiają
 * świat, otwierają ekrany StaffKitu i robią ich zrzuty.
 * Z -Dstaffkit.devshots.server=ADRES przebieg idzie na serwerze.
 */
public final class DevScreenshots {

  private DevScreenshots() {
  }

  /**
   * This shared tick counter drives the server script. serverNext resets it, so each step counts
   * its own ticks from entry.
   */
  private static int ticks;

  public static void start() {
    String server = System.getProperty("galtevik.devshots.server");
    GalteVikClient.LOGGER.info("[devshots] Tryb zrzutów ekranu włączony{}",
        server != null ? " (serwer " + server + ")" : "");
    if (server != null) {
      // Only one handler is registered, chosen by whether the server property is set. Calling
      // start twice would run the script twice per tick.
      ClientTickEvents.END_CLIENT_TICK.register(mc -> serverTick(mc, server));
    } else {
      ClientTickEvents.END_CLIENT_TICK.register(DevScreenshots::tick);
    }
  }

  private static void signsTick(Minecraft mc, int t) {
    BlockPos p = mc.player.blockPosition();
    BlockPos pos = p.offset(2, 0, 0);
    switch (t) {
      case 10 -> {
        // Tabliczka dwa bloki na wschód, gracz patrzy w jej stronę (yaw -90).
        AdminActions.command("gamemode creative");
        AdminActions.command("setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " minecraft:oak_sign[rotation=4] replace");
        AdminActions.command("item replace entity @s hotbar.0 with minecraft:writable_book");
        // Slot 1 is selected so the right-click at tick 40 is not made with the writable book
        // placed in hotbar slot 0.
        mc.player.getInventory().setSelectedSlot(1);
        mc.player.setYRot(-90);
        mc.player.setXRot(20);
      }
      case 40 -> {
        // Prawy klik na tabliczkę od zachodu otwiera edytor.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
      }
      case 60 -> {
        // Stan okna zaraz przed zrzutem — od razu go widać w logu.
        GalteVikClient.LOGGER.info("[devshots] okno: {}, edytor GalteVik: {}",
            mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName(),
            TextColors.signsAvailable());
        // Wpisanie testowych linii z kodami kolorów prosto w edytor.
        if (mc.gui.screen() instanceof AbstractSignEditScreen sign) {
          // The typed lines are written straight into the array the open editor holds, so the
          // editor sends them when it closes at tick 80. If the field is not found, the error is
          // only logged and the sign keeps its empty lines.
          try {
            Field f = AbstractSignEditScreen.class
                .getDeclaredField("messages");
            f.setAccessible(true);
            String[] lines = (String[]) f.get(sign);
            lines[0] = "&cCzerwony";
            lines[1] = "&l&#FF8800Gruby";
            lines[2] = "zwykly";
          } catch (ReflectiveOperationException e) {
            GalteVikClient.LOGGER.warn("[devshots] tabliczka", e);
          }
        }
      }
      case 75 -> shot(mc, "galtevik-signs-1-editor");
      case 80 -> {
        if (mc.gui.screen() != null) mc.gui.screen().onClose();
      }
      case 100 -> {
        // Odczyt po stronie serwera: co naprawdę leży w tabliczce.
        IntegratedServer server = mc.getSingleplayerServer();
        // The block entity is read on the integrated server's thread rather than the client tick
        // thread. The singleplayer server is null when connected to a remote server, so this
        // script only works in a local world.
        server.execute(() -> {
          BlockEntity be = server.overworld().getBlockEntity(pos);
          if (be instanceof SignBlockEntity s) {
            for (Component line : s.getText(SignTextSlot.FRONT)
                .getMessages(false)) {
              GalteVikClient.LOGGER.info("[devshots] tabliczka: \"{}\" kolory: {}", line.getString(),
                  line.toFlatList().stream().map(c -> String.valueOf(c.getStyle().getColor())
                      + (c.getStyle().isBold() ? "+bold" : "")).toList());
            }
          }
        });
        // Wybór slotu 0 z książką do edycji.
        mc.player.getInventory().setSelectedSlot(0);
      }
      // Slot 0 is where the writable book went at tick 10 and the slot selected at tick 100. The
      // present title makes the packet sign the book, so tick 130 looks for written book content.
      case 110 -> mc.player.connection.send(new ServerboundEditBookPacket(
          0, List.of("&aZielona &lgruba", "druga strona"), Optional.of("Test GalteVik")));
      case 130 -> {
        IntegratedServer server = mc.getSingleplayerServer();
        UUID uuid = mc.player.getUUID();
        server.execute(() -> {
          ItemStack stack = server.getPlayerList().getPlayer(uuid).getInventory().getItem(0);
          WrittenBookContent book
              = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
          GalteVikClient.LOGGER.info("[devshots] książka: {}", book == null ? "brak (" + stack + ")"
              : book.getPages(false).stream().map(c -> c.getString() + " "
              + c.toFlatList().stream().map(x -> String.valueOf(x.getStyle().getColor())
              + (x.getStyle().isBold() ? "+bold" : "")).toList()).toList());
        });
      }
      case 140 -> mc.stop();
      default -> {
      }
    }
  }

  private static void cartcmdTick(Minecraft mc, int t) {
    BlockPos p = mc.player.blockPosition();
    switch (t) {
      case 10 -> {
        // Wagonik z blokiem komend na szynie na wschodzie, gracz naprzeciw.
        AdminActions.command("gamemode creative");
        // Old command block minecarts are removed first so that the nearest-cart search at tick 40
        // finds only the one summoned here.
        AdminActions.command("kill @e[type=minecraft:command_block_minecart]");
        AdminActions.command("setblock " + (p.getX() + 2) + " " + p.getY() + " " + p.getZ() + " minecraft:rail replace");
        // The half-block offsets put the cart at the centre of the rail block placed two blocks
        // east.
        AdminActions.command("summon minecraft:command_block_minecart " + (p.getX() + 2.5) + " " + p.getY() + " " + (p.getZ() + 0.5));
        mc.player.setYRot(-90);
        mc.player.setXRot(30);
      }
      // The search box is the player's box grown by 6 blocks, which covers the cart two blocks
      // away.
      case 40 -> {
        // PPM na wagonik otwiera ekran.
        Optional<MinecartCommandBlock> cart
            = mc.level.getEntitiesOfClass(MinecartCommandBlock.class,
            mc.player.getBoundingBox().inflate(6)).stream().findFirst();
        GalteVikClient.LOGGER.info("[devshots] wagonik: {}", cart.isPresent());
        cart.ifPresent(c -> mc.gameMode.interact(mc.player, c,
            new EntityHitResult(c), InteractionHand.MAIN_HAND));
      }
      case 60 -> {
        GalteVikClient.LOGGER.info("[devshots] okno: {}",
            mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName());
        if (mc.gui.screen() instanceof MinecartCommandScreen s) {
          s.devCommand("say Wagonik GalteVik");
        }
      }
      case 75 -> shot(mc, "galtevik-cartcmd-1-screen");
      case 80 -> {
        if (mc.gui.screen() instanceof MinecartCommandScreen s) s.devDone();
      }
      case 120 -> {
        // Weryfikacja: komenda zapisana na encji wagonika.
        IntegratedServer server = mc.getSingleplayerServer();
        // The box is built from the player's position at tick 0 of this call. The player must stay
        // put for it to still contain the cart.
        server.execute(() -> server.overworld()
            .getEntitiesOfClass(MinecartCommandBlock.class,
                new AABB(p).inflate(6))
            .forEach(c -> GalteVikClient.LOGGER.info("[devshots] wagonik po zapisie, komenda: {}",
                c.getCommandBlock().getCommand())));
      }
      case 130 -> mc.stop();
      default -> {
      }
    }
  }

  private static void cmdblockTick(Minecraft mc, int t) {
    BlockPos p = mc.player.blockPosition();
    BlockPos pos = p.offset(2, 0, 0);
    switch (t) {
      case 10 -> {
        AdminActions.command("gamemode creative");
        AdminActions.command("setblock " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
            + " minecraft:command_block[facing=east] replace");
        // The chain command block is placed directly east of the block that gets clicked, so it is
        // not on the clicked face.
        AdminActions.command("setblock " + (pos.getX() + 1) + " " + pos.getY() + " " + pos.getZ()
            + " minecraft:chain_command_block[facing=east] replace");
        mc.player.setYRot(-90);
        mc.player.setXRot(20);
      }
      case 40 -> {
        // Prawy klik na blok komend od zachodu otwiera ekran.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
      }
      case 60 -> {
        GalteVikClient.LOGGER.info("[devshots] okno: {}",
            mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName());
        if (mc.gui.screen() instanceof CommandBlockScreen s) {
          s.devCommand("tellraw @a {\"text\":\"Test command bloku GalteVik\",\"color\":\"gold\"}");
        }
      }
      case 75 -> shot(mc, "galtevik-cmdblock-1-screen");
      case 80 -> {
        if (mc.gui.screen() instanceof CommandBlockScreen s) s.devTemplates();
      }
      case 95 -> shot(mc, "galtevik-cmdblock-2-templates");
      case 100 -> {
        if (mc.gui.screen() instanceof CommandBlockScreen s) {
          s.devCommand("say Powtarzający z okna GalteVik");
          s.devMode(2);
        }
      }
      case 115 -> shot(mc, "galtevik-cmdblock-3-repeat");
      case 120 -> {
        if (mc.gui.screen() instanceof CommandBlockScreen s) s.devDone();
      }
      case 160 -> {
        // Weryfikacja: blok faktycznie zapisany z komendą.
        IntegratedServer server = mc.getSingleplayerServer();
        server.execute(() -> {
          ServerLevel level = server.overworld();
          BlockEntity be = level.getBlockEntity(pos);
          GalteVikClient.LOGGER.info("[devshots] blok po zapisie: {}, komenda: {}",
              level.getBlockState(pos).getBlock(),
              be instanceof CommandBlockEntity c
                  ? c.getCommandBlock().getCommand() : "?");
        });
      }
      case 170 -> mc.stop();
      default -> {
      }
    }
  }

  private static void invTick(Minecraft mc, int t) {
    // Ekwipunek z obrotem postaci myszą, potem stół rzemieślniczy i piec.
    BlockPos p = mc.player.blockPosition();
    BlockPos table = p.offset(2, 0, 0);
    BlockPos furnace = p.offset(2, 0, 2);
    Consumer<BlockPos> use = pos -> mc.gameMode.useItemOn(mc.player,
        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    switch (t) {
      case 10 -> {
        AdminActions.command("gamemode survival");
        AdminActions.command("clear @s");
        AdminActions.command("give @s minecraft:oak_planks 12");
        AdminActions.command("give @s minecraft:iron_ingot 7");
        AdminActions.command("give @s minecraft:diamond_sword 1");
        AdminActions.command("setblock " + table.getX() + " " + table.getY() + " " + table.getZ() + " minecraft:crafting_table");
        // The furnace is created already holding input and fuel, so its screen shows contents
        // without any shift-clicks.
        AdminActions.command("setblock " + furnace.getX() + " " + furnace.getY() + " " + furnace.getZ()
            + " minecraft:furnace{Items:[{Slot:0b,id:\"minecraft:raw_iron\",count:8},"
            + "{Slot:1b,id:\"minecraft:coal\",count:6}]}");
      }
      case 30 -> mc.gui.setScreen(new InventoryScreen(mc.player));
      case 45 -> shot(mc, "galtevik-inv-1-default");
      case 50 -> {
        // Lewy klik + ciągnięcie po portrecie: obrót modelu.
        if (mc.gui.screen() instanceof InventoryScreen inv) {
          // 176 by 166 is the inventory window size, so this is its top-left corner plus an offset
          // onto the player model. For example, a width of 427 gives cx = (427 - 176) / 2 + 50 =
          // 175.
          int cx = (inv.width - 176) / 2 + 50;
          int cy = (inv.height - 166) / 2 + 40;
          // Button 0 with no modifiers is a plain left click.
          MouseButtonInfo info = new MouseButtonInfo(0, 0);
          inv.mouseClicked(new MouseButtonEvent(cx, cy, info), false);
          // The drag ends 60 pixels to the right of the press, with a matching delta, so the model
          // turns horizontally only.
          inv.mouseDragged(new MouseButtonEvent(cx + 60, cy, info), 60, 0);
        }
      }
      case 65 -> shot(mc, "galtevik-inv-2-rotated");
      case 70 -> mc.gui.setScreen(null); // zamknij okno
      case 80 -> use.accept(table);
      case 100 -> shot(mc, "galtevik-inv-3-crafting");
      case 105 -> mc.gui.setScreen(null);
      case 115 -> use.accept(furnace);
      case 160 -> shot(mc, "galtevik-inv-4-furnace");
      case 170 -> mc.stop();
      default -> {
      }
    }
  }

  private static void stationsTick(Minecraft mc, int t) {
    // Stacje robocze po kolei: klik PPM, shift-klik przedmiotów do okna,
    // zrzut okna i zamknięcie; co 30 ticków następna stacja.
    BlockPos p = mc.player.blockPosition();
    // Each offset string must be exactly three space-separated integers relative to the player's
    // block position. It is parsed both at setup and on every later tick, so setup and use must
    // agree.
    String[][] blocks = {
        {"2 0 0", "minecraft:anvil", "anvil"},
        {"2 0 2", "minecraft:smithing_table", "smithing"},
        {"-2 0 0", "minecraft:enchanting_table", "enchanting"},
        {"-2 0 2", "minecraft:brewing_stand{Items:[{Slot:4b,id:\"minecraft:blaze_powder\",count:5},"
            + "{Slot:3b,id:\"minecraft:nether_wart\",count:2},"
            + "{Slot:0b,id:\"minecraft:glass_bottle\",count:1}]}", "brewing"},
        {"0 0 3", "minecraft:grindstone[face=floor]", "grindstone"}};
    // The stations2 run swaps the whole list, which changes both which blocks are placed and when
    // the client stops.
    if ("stations2".equals(System.getProperty("galtevik.devshots.only"))) {
      blocks = new String[][]{
          {"2 0 0", "minecraft:stonecutter", "stonecutter"},
          {"2 0 2", "minecraft:loom", "loom"},
          {"-2 0 0", "minecraft:cartography_table", "cartography"}};
    }
    if (t == 10) {
      AdminActions.command("gamemode survival");
      AdminActions.command("clear @s");
      // Przedmioty do stacji; kamień, sztandar, barwnik i mapy idą potem shift-klikiem.
      AdminActions.command("give @s minecraft:iron_sword 1");
      AdminActions.command("give @s minecraft:lapis_lazuli 12");
      AdminActions.command("give @s minecraft:experience_bottle 3");
      AdminActions.command("xp add @s 30 levels");
      AdminActions.command("give @s minecraft:stone 32");
      AdminActions.command("give @s minecraft:white_banner 1");
      AdminActions.command("give @s minecraft:red_dye 4");
      AdminActions.command("give @s minecraft:map 2");
      for (String[] b : blocks) {
        // The offsets are resolved against the player's position on this tick. Later ticks
        // re-resolve them, so the player must not move, or the clicks miss the placed blocks.
        String[] o = b[0].split(" ");
        AdminActions.command("setblock " + (p.getX() + Integer.parseInt(o[0])) + " " + (p.getY() + Integer.parseInt(o[1]))
            + " " + (p.getZ() + Integer.parseInt(o[2])) + " " + b[1]);
      }
      return;
    }
    // The offset by 30 makes station i run from t = 30 + 30*i to t = 59 + 30*i; for example, t =
    // 95 gives i = 2 and phase 5. Java's integer division rounds toward zero, so for t below 30
    // this gives i = 0 with a negative phase.
    int i = (t - 30) / 30;
    int phase = (t - 30) % 30;
    // This runs after i and phase are computed but before they are used. It keeps ticks 1 to 29
    // (and tick 10, which returned earlier) from acting on those negative phases.
    if (t < 30) return;
    // After the last station, the client stops 5 ticks into the next window. With the five default
    // stations that is t = 30 + 5*30 + 5 = 185.
    if (i >= blocks.length) {
      if (phase == 5) mc.stop();
      return;
    }
    String[] o = blocks[i][0].split(" ");
    BlockPos pos = p.offset(Integer.parseInt(o[0]), Integer.parseInt(o[1]), Integer.parseInt(o[2]));
    if (phase == 0) {
      mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
          new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
    // Phase 8 leaves 8 ticks after the click at phase 0 for the container screen to open. If no
    // container screen is open, nothing is moved.
    if (phase == 8 && mc.gui.screen() instanceof AbstractContainerScreen<?> s) {
      AbstractContainerMenu menu = s.getMenu();
      for (Slot slot : menu.slots) {
        // Only slots backed by the player's own inventory are shift-clicked, so nothing already in
        // the station is moved back out.
        if (!(slot.container instanceof Inventory)) continue;
        String id = BuiltInRegistries.ITEM.getKey(slot.getItem().getItem()).getPath();
        // Only the item path is compared, so any namespace with these paths matches. The sword,
        // lapis and experience bottles are given but never moved here.
        if (id.equals("stone") || id.equals("white_banner") || id.equals("red_dye") || id.equals("map"))
          mc.gameMode.handleContainerInput(menu.containerId, slot.index, 0,
              ContainerInput.QUICK_MOVE, mc.player);
      }
    }
    // The screenshot comes 14 ticks after the shift-clicks, so the moved items are visible in it.
    if (phase == 22) {
      shot(mc, "galtevik-station-" + (i + 1) + "-" + blocks[i][2]);
      GalteVikClient.LOGGER.info("[devshots] okno {}: {}", blocks[i][2],
          mc.gui.screen() == null ? "brak" : mc.gui.screen().getClass().getSimpleName());
    }
    // The screen must be closed before the next station's phase 0 click, which comes 4 ticks
    // later.
    if (phase == 26) mc.gui.setScreen(null);
  }

  private static void recipesTick(Minecraft mc, int t) {
    // Książka receptur w oknie ekwipunku i wyszukiwanie w niej.
    switch (t) {
      case 10 -> {
        AdminActions.command("gamemode survival");
        AdminActions.command("clear @s");
        AdminActions.command("give @s minecraft:oak_log 16");
        AdminActions.command("give @s minecraft:cobblestone 32");
        AdminActions.command("recipe give @s *");
      }
      case 40 -> mc.gui.setScreen(new InventoryScreen(mc.player));
      // The screen opened at tick 40 must still be open here, or screen() is null and the loop
      // throws. 257 is the GLFW key code for Enter.
      case 50 -> {
        // Pierwszy przycisk-obrazek w ekwipunku otwiera książkę receptur (naciśnięcie Enterem).
        for (GuiEventListener child : mc.gui.screen().children()) {
          if (child instanceof ImageButton b) {
            b.onPress(new KeyEvent(257, 0, 0));
            break;
          }
        }
      }
      case 70 -> shot(mc, "galtevik-recipes-1-book");
      case 75 -> {
        // The loop does not break, so every recipe book component in the screen gets the search
        // text.
        for (GuiEventListener child : mc.gui.screen().children()) {
          if (child instanceof RecipeBookComponent<?> book) {
            try {
              Field f = RecipeBookComponent.class
                  .getDeclaredField("searchBox");
              f.setAccessible(true);
              ((EditBox) f.get(book)).setValue("planks");
            } catch (ReflectiveOperationException e) {
              GalteVikClient.LOGGER.info("[devshots] brak pola wyszukiwania: {}", e.toString());
            }
          }
        }
      }
      case 95 -> shot(mc, "galtevik-recipes-2-search");
      case 100 -> mc.stop();
      default -> {
      }
    }
  }

  private enum ServerStep {WAIT_TITLE, CONNECT, WAIT_JOIN, SETTLE, SHOT_HUD, SHOT_TAB, PLAYER_INFO, SHOT_FRIENDS,
    SHOT_INVSEE, SHOT_REPORTS, SHOT_REGIONS, SHOT_PAUSE, API_GUI, API_CLICK, API_HUD, LP_RANKS, LP_GIVE,
    LP_PANEL, LP_SHOT, LP_TRACK, LP_MEMBERS, LAG_SETUP, LAG_SCAN, LAG_CLEAR, TOOLS_START, TOOLS_INFO,
    TOOLS_SHOT, TOOLS_MUTE, CP_PLACE, CP_LOOK, CP_ROLLBACK, QUIT}

  private static ServerStep serverStep = ServerStep.WAIT_TITLE;
  private static int screensStart = -1;
  private static int connectStart = -1;
  private static int disconnectAt = -1;
  private static int spectateAt = -1;
  private static boolean extraDone;
  private static int banSeenAt;

  /**
   * Changing the step always restarts the tick counter at 0, so a step's delays are measured from
   * when it began.
   */
  private static void serverNext(ServerStep s) {
    serverStep = s;
    ticks = 0;
  }

}
