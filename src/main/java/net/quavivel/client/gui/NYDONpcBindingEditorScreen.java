/*
 * Lets an admin choose which dialogue an NPC identity starts, or clear that choice, and send the
 * result to the server as an interaction binding. The constructor reads the current start dialogue
 * from the client's cached bindings. The buttons then change the local choice, either through the
 * reference picker or by clearing it. refreshCurrent re-reads the cache only while the dirty flag
 * is unset, so a local edit survives new data. Saving sends the binding with the cached revision,
 * and the screen goes back to its parent only when the save result reports success.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.NYDOContentAdminClientData;
import net.quavivel.customnpc.NYDOContentAdminNetwork;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.network.QuavivelNetwork;

public final class NYDONpcBindingEditorScreen extends Screen implements NYDOContentSaveResultReceiver {
   private static final int W = 650; private static final int H = 245;
   private final Screen parent; private final ResourceLocation npcIdentity; private ResourceLocation dialogue;
   private NYDOAdminButton dialogueButton, saveButton; private boolean requested; private boolean dirty;
   public NYDONpcBindingEditorScreen(Screen parent,ResourceLocation npcIdentity){super(Component.m_237115_("gui.quavivel.nydo_binding.editor"));this.parent=parent;this.npcIdentity=npcIdentity;loadAssignment();}
   /**
    * Resets dialogue to null first, so an identity with no cached binding reads as unassigned; if
    * several bindings match, the first one wins.
    */
   private void loadAssignment(){dialogue=null;NYDOContentAdminClientData.bindings().stream().filter(value -> value.npcIdentity().equals(npcIdentity)).findFirst().ifPresent(value -> dialogue=value.startDialogue());}
   /**
    * Places the five buttons relative to the centered window. The requested flag stays set on the
    * instance, so the content request goes to the server only on the first call of this method,
    * not on later rebuilds.
    */
   @Override protected void m_7856_(){int x=x(),y=y();dialogueButton=m_142416_(new NYDOAdminButton(x+20,y+92,610,30,Component.m_237119_(),ignored->selectDialogue(),NYDOAdminButton.Style.PRIMARY));m_142416_(new NYDOAdminButton(x+20,y+132,146,24,Component.m_237115_("gui.quavivel.nydo_reference.clear"),ignored->{dialogue=null;dirty=true;refresh();},NYDOAdminButton.Style.SECONDARY));m_142416_(new NYDOAdminButton(x+176,y+132,244,24,Component.m_237115_("gui.quavivel.nydo_binding.open_library"),ignored->f_96541_.m_91152_(new NYDOContentStudioScreen(this)),NYDOAdminButton.Style.PRIMARY));saveButton=m_142416_(new NYDOAdminButton(x+416,y+199,102,26,Component.m_237119_(),ignored->save(),NYDOAdminButton.Style.SUCCESS));m_142416_(new NYDOAdminButton(x+528,y+199,102,26,Component.m_237115_("gui.quavivel.nydo_custom_npc.back"),ignored->m_7379_(),NYDOAdminButton.Style.SECONDARY));if(!requested){requested=true;QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOContentAdminNetwork.RequestMessage());}refresh();}
   /**
    * The picker gets the current dialogue as its starting value. Its callback marks the screen
    * dirty, so a later refreshCurrent keeps this choice instead of reloading it from the cache.
    */
   private void selectDialogue(){f_96541_.m_91152_(new NYDOContentReferencePickerScreen(this,NYDOContentReferencePickerScreen.Kind.DIALOGUE,dialogue,value -> {dialogue=value;dirty=true;}));}

   /**
    * Acts only when this screen type is the one shown. A clean screen reloads its assignment, and
    * both cases relabel so newly arrived dialogue titles appear.
    */
   public static void refreshCurrent(){Minecraft minecraft=Minecraft.m_91087_();if(minecraft.f_91080_ instanceof NYDONpcBindingEditorScreen screen){if(!screen.dirty)screen.loadAssignment();screen.refresh();}}
   private void refresh(){
      // Before the buttons exist there is nothing to relabel.
      if(dialogueButton==null)return;
      // A null choice shows the no-dialogue text, a cached dialogue shows "title  (id)", and an id
      // missing from the cached list falls back to the bare id.
      String label=dialogue==null?Component.m_237115_("gui.quavivel.nydo_binding.no_dialogue").getString():NYDOContentAdminClientData.dialogues().stream().filter(value->value.id().equals(dialogue)).findFirst().map(value->value.title()+"  ("+value.id()+")").orElse(dialogue.toString());
      dialogueButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_binding.start",label));
      dialogueButton.setSelected(dialogue!=null);
      // The save label becomes remove when nothing is chosen; save() then sends a binding whose
      // start dialogue is null.
      if(saveButton!=null)saveButton.m_93666_(Component.m_237115_(dialogue==null?"gui.quavivel.nydo_binding.remove_assignment":"gui.quavivel.nydo_binding.assign"));
   }

   /**
    * Sends the serialized binding with the cached revision and leaves the screen open; closing
    * waits for onNYDOContentSaveResult.
    */
   private void save(){NYDONpcInteractionBinding value=new NYDONpcInteractionBinding(npcIdentity,dialogue);QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOContentAdminNetwork.SaveMessage(NYDOContentAdminNetwork.Kind.BINDING,value.save(),NYDOContentAdminClientData.revision()));}
   @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){
      graphics.m_280024_(0,0,f_96543_,f_96544_,0x12031A23,0x72030B12);
      int x=x(),y=y();graphics.m_280509_(x,y,x+W,y+H,0xF3EDF6F5);
      graphics.m_280509_(x,y,x+W,y+34,0xFF194866);graphics.m_280509_(x,y+34,x+W,y+37,0xFF3BC0CB);graphics.m_280637_(x,y,W,H,0xFF287B8E);
      graphics.m_280614_(f_96547_,f_96539_,x+16,y+13,0xFFF4FFFF,false);
      graphics.m_280614_(f_96547_,Component.m_237113_(npcIdentity.toString()),x+20,y+54,0xFF23414B,false);
      graphics.m_280614_(f_96547_,Component.m_237115_("gui.quavivel.nydo_binding.start_label"),x+20,y+78,0xFF23414B,false);
      graphics.m_280614_(f_96547_,Component.m_237115_("gui.quavivel.nydo_binding.branch_help"),x+20,y+169,0xFF526A71,false);
      super.m_88315_(graphics,mouseX,mouseY,partialTick);
   }
   /**
    * Centers the 650 by 245 window, so a screen narrower than 650 gives a negative x.
    */
   private int x(){return(f_96543_-W)/2;} private int y(){return(f_96544_-H)/2;}
   /**
    * A failed save leaves the screen and the local choice unchanged.
    */
   @Override public void onNYDOContentSaveResult(boolean success,String translationKey){if(success)m_7379_();}
   @Override public void m_7379_(){f_96541_.m_91152_(parent);} @Override public boolean m_7043_(){return false;}
}
