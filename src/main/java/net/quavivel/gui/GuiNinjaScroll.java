/*
 * Server-side handling for ninja scroll buttons. A GUIButtonPressedMessage carries two ints; its
 * handler queues work that passes them to handleButtonAction, which sends each button id to one
 * scroll class's learn method. Those learn methods call enableJutsu to find or create the player's
 * jutsu item stack and switch a jutsu on. On success they call consumeHeldScroll and
 * grantAdvancement. findJutsuStackRef decides which pouch stack enableJutsu changes, so ownership
 * rules live there.
 */
package net.quavivel.gui;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.PlayerTracker;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.tutorial.NydoTutorialSystem;

public class GuiNinjaScroll {

	/**
	 * Returns the stack the jutsu was set on, or an empty stack when nothing changed; learn
	 * methods treat a stack that fails m_41619_ as success. With state false and no existing
	 * stack, nothing is created and nothing happens.
	 */
	public static ItemStack enableJutsu(ServerPlayer sender, ItemJutsu.Base item, ItemJutsu.JutsuEnum jutsu, boolean state) {
		JutsuPouchInventory.StackRef ref = findJutsuStackRef(sender, item);
		ItemStack stack = ref != null ? ref.get() : ItemStack.f_41583_;
		// A fresh stack is made only for enabling, and only for players PlayerTracker.isNinja
		// accepts; otherwise a missing stack stays ItemStack.f_41583_.
		if(stack.m_41619_() && state && PlayerTracker.isNinja(sender)) {
			stack = new ItemStack(item);
			item.setOwner(stack, sender);
			item.enableJutsu(stack, jutsu, state);
			ItemStack toGive = stack.m_41777_();
			// If m_36054_ returns false, the copy goes to m_36176_ instead, so the player is never
			// left without it.
			if(!sender.m_150109_().m_36054_(toGive))
				sender.m_36176_(toGive, false);
		}
		if(!stack.m_41619_()) {
			// findJutsuStackRef can return an unclaimed stack, so it is bound to the sender before
			// use.
			if(item.getOwnerId(stack) == null) item.setOwner(stack, sender);
			item.enableJutsu(stack, jutsu, state);
			// ref is null when the stack was just created; existing pouch stacks are written back
			// with set and then save so the change is stored.
			if(ref != null) {
				ref.set(stack);
				ref.save();
			}
			// The tutorial hook fires on enabling only, not on disabling.
			if(state)
				NydoTutorialSystem.onJutsuUnlocked(sender);
		}
		return stack;
	}

	/**
	 * Every learn branch requires x == 0; id 5 is the one branch that ignores x and forwards it to
	 * GuiMedicalScroll. Ids 26, 21 and 28 come from the GUIID constants. Unknown ids do nothing.
	 * Each id appears once, so a new id must not collide with a literal or a GUIID.
	 */
	public static void handleButtonAction(ServerPlayer sender, int buttonID, int x) {
		if(buttonID == 34 && x == 0) {
            GuiScrollHidingInMist.learn(sender);
        } else if(buttonID == 23 && x == 0) {
            GuiScrollFutonChakraFlow.learn(sender);
        //EARTH
        } else if(buttonID == 16 && x == 0) {
            GuiScrollHidingInRock.learn(sender);
        } else if(buttonID == 18 && x == 0) {
            GuiScrollEarthWall.learn(sender);
        } else if(buttonID == 19 && x == 0) {
            GuiScrollEarthSandwich.learn(sender);
        } else if(buttonID == 20 && x == 0) {
            GuiScrollSwampPit.learn(sender);
        } else if(buttonID == 49 && x == 0) {
            GuiScrollEarthSpears.learn(sender);
        } else if(buttonID == 62 && x == 0) {
            GuiScrollEarthGolem.learn(sender);
		//FUTON
		} else if(buttonID == 24 && x == 0) {
            GuiScrollRasenshuriken.learn(sender);
        } else if(buttonID == 25 && x == 0) {
        	GuiScrollFutonVacuum.learn(sender);
		} else if(buttonID == GuiScrollBigBlow.GUIID && x == 0) {
        	GuiScrollBigBlow.learn(sender);
        } else if (buttonID == 69 && x == 0) {
            GuiScrollWindBlade.learn(sender);
        } else if (buttonID == 70 && x == 0) {
            GuiScrollVacuumWave.learn(sender);
		//RAITON
		} else if(buttonID == GuiScrollChidori.GUIID && x == 0) {
            GuiScrollChidori.learn(sender);
        } else if(buttonID == 17 && x == 0) {
        	GuiScrollLightningChakraMode.learn(sender);
		} else if(buttonID == 22 && x == 0) {
        	GuiScrollLightningBeast.learn(sender);
        } else if(buttonID == 48 && x == 0) {
            GuiScrollFalseDarkness.learn(sender);
        } else if(buttonID == 61 && x == 0) {
            GuiScrollKirin.learn(sender);
        } else if(buttonID == 59 && x == 0) {
            GuiScrollLightningPanther.learn(sender);
		//SUITON
		} else if(buttonID == 35 && x == 0) {
            GuiScrollWaterStream.learn(sender);
        } else if(buttonID == 36 && x == 0) {
            GuiScrollWaterDragon.learn(sender);
        } else if (buttonID == 65 && x == 0) {
            GuiScrollWaterCannon.learn(sender);
		} else if(buttonID == 39 && x == 0) {
            GuiScrollWaterShockwave.learn(sender);
        } else if(buttonID == 37 && x == 0) {
            GuiScrollWaterPrison.learn(sender);
        } else if(buttonID == 38 && x == 0) {
            GuiScrollWaterShark.learn(sender);
        //KATON
        } else if(buttonID == 31 && x == 0) {
            GuiScrollGreatFireball.learn(sender);
        } else if(buttonID == 32 && x == 0) {
        	GuiScrollFireAnnihilation.learn(sender);
		} else if(buttonID == 33 && x == 0) {
        	GuiScrollHidingInAsh.learn(sender);
        } else if(buttonID == 53 && x == 0) {
            GuiScrollFireStream.learn(sender);
        } else if (buttonID == 66 && x == 0) {
            GuiScrollFlameSlice.learn(sender);
        } else if (buttonID == 68 && x == 0) {
            GuiScrollFlameFormation.learn(sender);
    	//NINJUTSU NIN
	    } else if(buttonID == GuiScrollBodyReplacement.GUIID && x == 0) {
    		GuiScrollBodyReplacement.learn(sender);
    	} else if(buttonID == 29 && x == 0) {
    		GuiScrollKageBunshin.learn(sender);
    	} else if(buttonID == 30 && x == 0) {
    		GuiScrollRasengan.learn(sender);
        } else if(buttonID == 60 && x == 0) {
        	GuiScrollPuppet.learn(sender);
		} else if(buttonID == 55 && x == 0) {
        	GuiScrollKikaichuSphere.learn(sender);
        } else if(buttonID == 54 && x == 0) {
        	GuiScrollHidingInCamouflage.learn(sender);
        } else if(buttonID == 56 && x == 0) {
        	GuiScrollTransformation.learn(sender);
        } else if(buttonID == 64 && x == 0) {
            GuiScrollHiraishin.learn(sender);
        } else if (buttonID == 27 && x == 0) {
            GuiScrollGenjutsu.learn(sender);
        } else if (buttonID == 50 && x == 0) {
            GuiScrollShadowImitation.learn(sender);
        } else if (buttonID == 51 && x == 0) {
            GuiScrollMindTransfer.learn(sender);
        } else if(buttonID == 45 && x == 0) {
        	GuiScrollMultiSize.learn(sender);
        } else if (buttonID == 58 && x == 0) {
            GuiScrollSealing4Symbols.learn(sender);
        } else if (buttonID == 63 && x == 0) {
            GuiScrollSealingChains.learn(sender);
        } else if(buttonID == 5) {
        	GuiMedicalScroll.handleButtonAction(sender, x);
		}
		
	}

	/**
	 * Only one hand is changed: the off hand is checked only when the main hand fails the item
	 * match or the m_41741_() == 1 test.
	 */
	public static void consumeHeldScroll(ServerPlayer player, Item item) {
		ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
		if(mainHand.m_150930_(item) && mainHand.m_41741_() == 1) {
			mainHand.m_41774_(1);
		} else {
			ItemStack offHand = player.m_21120_(InteractionHand.OFF_HAND);
			if(offHand.m_150930_(item) && offHand.m_41741_() == 1)
				offHand.m_41774_(1);
		}
	}

	/**
	 * Looks the advancement up through the player's server and awards each criterion listed by the
	 * progress object, which completes it; an unknown id returns silently.
	 */
	public static void grantAdvancement(ServerPlayer player, ResourceLocation advancementId) {
		Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
		if(advancement == null) return;
		AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
		for (String criterion : progress.m_8219_())
			player.m_8960_().m_135988_(advancement, criterion);
	}

	/**
	 * Wire format is two ints, guiWindow then buttonId; the buffer constructor and toBytes must
	 * keep that order.
	 */
	public static class GUIButtonPressedMessage {
		private final int guiWindow, buttonId;
		
		public GUIButtonPressedMessage(int guiWindow, int buttonId) {
            this.guiWindow = guiWindow;
            this.buttonId = buttonId;
        }

        public GUIButtonPressedMessage(FriendlyByteBuf buffer) {
        	guiWindow = buffer.readInt();
        	buttonId = buffer.readInt();
        }

        public static void toBytes(GUIButtonPressedMessage msg, FriendlyByteBuf buffer) {
            buffer.writeInt(msg.guiWindow);
            buffer.writeInt(msg.buttonId);
        }

        public static void handle(GUIButtonPressedMessage msg, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork defers the action to the server's main thread; a null or
            // non-ServerPlayer sender fails the instanceof test and the press is dropped.
            ctx.get().enqueueWork(() -> {
            	Player sender = ctx.get().getSender();
                if(sender instanceof ServerPlayer) {
    				// guiWindow becomes handleButtonAction's buttonID and buttonId becomes x.
    				handleButtonAction((ServerPlayer)sender, msg.guiWindow, msg.buttonId);
    			}
            });
            // Marked handled at once, whether or not the queued work acts.
            ctx.get().setPacketHandled(true);
        }
	}

	// Prefers an owned stack that can use any jutsu, then any owned stack, then an unclaimed one.
	private static JutsuPouchInventory.StackRef findJutsuStackRef(Player player, ItemJutsu.Base item) {
		JutsuPouchInventory.StackRef owned = null;
		JutsuPouchInventory.StackRef unclaimed = null;
		for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, item)) {
			ItemStack stack = ref.get();
			// Empty references are skipped so they never count as owned or unclaimed.
			if (stack.m_41619_()) continue;
			UUID owner = item.getOwnerId(stack);
			// Ownership is the stack's owner UUID equal to the player's m_20148_.
			if (owner != null && owner.equals(player.m_20148_())) {
				// The first owned stack that can use any jutsu wins at once; otherwise the first
				// owned stack seen is kept.
				if (item.canUseAnyJutsu(stack))
					return ref;
				if (owned == null)
					owned = ref;
				continue;
			}
			// Stacks owned by another player are never picked; only the first unowned one is kept
			// as a fallback.
			if (owner == null && unclaimed == null)
				unclaimed = ref;
		}
		// Null when the player has no owned or unclaimed stack; enableJutsu then treats it as
		// having no stack.
		return owned != null ? owned : unclaimed;
	}

	private GuiNinjaScroll() {}
}
