/*
 * Edits a shop definition: its id, display name, enabled flag and an ordered list of at most 18
 * offers. Text typed into the fields is mirrored into idValue and nameValue. rebuild and snapshot
 * copy that text back before the widgets are recreated, so typed text is not lost. Adding or
 * editing an offer opens the offer editor, whose callback writes into the offers list and returns
 * to this screen. Saving sends the serialized definition with the cached shop revision and sets
 * saving, which blocks every change and closing until handleMutationResult clears it.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.quavivel.client.NYDOShopClientData;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.shop.NYDOShopAdminNetwork;
import net.quavivel.shop.NYDOShopDefinition;
import net.quavivel.shop.NYDOShopOffer;
import net.quavivel.shop.NYDOShopPaymentType;

public final class NYDOShopEditorScreen extends Screen {
   /**
    * Eight row buttons form a sliding window over the offers list. Button i shows the offer at
    * index scroll+i.
    */
   private static final int WIDTH=680,HEIGHT=410,ROWS=8; private final NYDOShopLibraryScreen parent; private final boolean existing; private final ArrayList<NYDOShopOffer> offers=new ArrayList<>(); private final NYDOAdminButton[] rows=new NYDOAdminButton[ROWS];
   /**
    * A selected value of -1 means no offer is chosen, and saving stays true while a save sent to
    * the server awaits its result.
    */
   private String idValue,nameValue; private boolean enabled; private int selected=-1,scroll; private EditBox idField,nameField; private NYDOAdminButton editButton,removeButton,upButton,downButton,saveButton; private boolean saving;
   public NYDOShopEditorScreen(NYDOShopLibraryScreen parent,NYDOShopDefinition definition){super(Component.m_237115_(definition==null?"gui.quavivel.nydo_shop.create":"gui.quavivel.nydo_shop.edit_title"));
      // A new shop starts enabled with a placeholder id in the quavivel namespace; an existing shop
      // keeps its id locked.
      this.parent=parent;this.existing=definition!=null;this.idValue=definition==null?"quavivel:new_shop":definition.id().toString();this.nameValue=definition==null?"":definition.displayName();this.enabled=definition==null||definition.enabled();
      // Each offer is rebuilt from its saved form before it is added. The list edits below
      // therefore work on these rebuilt values, not on the definition's own list.
      if(definition!=null)definition.offers().stream().map(value->NYDOShopOffer.load(value.save())).forEach(offers::add);}

   @Override protected void m_7856_(){
      int x=left(),y=top();
      // Accepts at most 96 characters, and the field is editable only for a new shop. Each change
      // updates idValue and re-checks whether save is allowed.
      idField=new EditBox(f_96547_,x+18,y+60,250,22,Component.m_237119_());idField.m_94199_(96);idField.m_94186_(!existing);idField.m_94144_(idValue);idField.m_94151_(value->{idValue=value;validate();});m_142416_(idField);
      nameField=new EditBox(f_96547_,x+18,y+104,250,22,Component.m_237119_());nameField.m_94199_(64);nameField.m_94144_(nameValue);nameField.m_94151_(value->{nameValue=value;validate();});m_142416_(nameField);
      // The toggle is ignored while saving. Flipping it rebuilds the widgets, because the label
      // and selected state are fixed when the button is created.
      m_142416_(new NYDOAdminButton(x+18,y+150,250,24,Component.m_237115_(enabled?"gui.quavivel.nydo_shop.enabled":"gui.quavivel.nydo_shop.disabled"),ignored->{if(saving)return;enabled=!enabled;rebuild();},NYDOAdminButton.Style.CHOICE)).setSelected(enabled);
      // The loop index is copied into row for the callback, which choose() turns into the offer
      // index scroll+row.
      for(int i=0;i<ROWS;i++){int row=i;rows[i]=m_142416_(new NYDOAdminButton(x+292,y+56+i*31,370,28,Component.m_237119_(),ignored->choose(row),NYDOAdminButton.Style.CHOICE));}
      m_142416_(new NYDOAdminButton(x+292,y+310,32,22,Component.m_237113_("^"),ignored->scrollBy(-1),NYDOAdminButton.Style.SECONDARY));
      m_142416_(new NYDOAdminButton(x+330,y+310,32,22,Component.m_237113_("v"),ignored->scrollBy(1),NYDOAdminButton.Style.SECONDARY));
      m_142416_(new NYDOAdminButton(x+18,y+208,120,24,Component.m_237115_("gui.quavivel.nydo_shop.add_ryo"),ignored->add(NYDOShopPaymentType.RYO),NYDOAdminButton.Style.PRIMARY));
      m_142416_(new NYDOAdminButton(x+148,y+208,120,24,Component.m_237115_("gui.quavivel.nydo_shop.add_items"),ignored->add(NYDOShopPaymentType.ITEMS),NYDOAdminButton.Style.PRIMARY));
      editButton=m_142416_(new NYDOAdminButton(x+18,y+244,120,24,Component.m_237115_("gui.quavivel.nydo_shop.edit_offer"),ignored->edit(),NYDOAdminButton.Style.SECONDARY));
      removeButton=m_142416_(new NYDOAdminButton(x+148,y+244,120,24,Component.m_237115_("gui.quavivel.nydo_shop.remove_offer"),ignored->remove(),NYDOAdminButton.Style.DANGER));
      upButton=m_142416_(new NYDOAdminButton(x+18,y+280,120,24,Component.m_237115_("gui.quavivel.nydo_shop.move_up"),ignored->move(-1),NYDOAdminButton.Style.SECONDARY));
      downButton=m_142416_(new NYDOAdminButton(x+148,y+280,120,24,Component.m_237115_("gui.quavivel.nydo_shop.move_down"),ignored->move(1),NYDOAdminButton.Style.SECONDARY));
      saveButton=m_142416_(new NYDOAdminButton(x+18,y+354,120,28,Component.m_237115_("gui.quavivel.nydo_custom_npc.save"),ignored->save(),NYDOAdminButton.Style.SUCCESS));
      m_142416_(new NYDOAdminButton(x+148,y+354,120,28,Component.m_237115_("gui.quavivel.nydo_custom_npc.cancel"),ignored->m_7379_(),NYDOAdminButton.Style.SECONDARY));
      refreshRows();validate();
   }

   private void add(NYDOShopPaymentType payment){
      // Stops at 18 offers. The snapshot keeps the typed id and name in fields, so the recreated
      // text boxes start from that text.
      if(saving||offers.size()>=18)return;snapshot();String id=nextOfferId();
      // A RYO prototype starts with a price of 100 and empty cost stacks, while an ITEMS prototype
      // has price 0 and one cost stack.
      NYDOShopOffer prototype=payment==NYDOShopPaymentType.RYO
            ? new NYDOShopOffer(id,new ItemStack(Items.f_42516_),payment,100L,ItemStack.f_41583_,ItemStack.f_41583_)
            : new NYDOShopOffer(id,new ItemStack(Items.f_42516_),payment,0L,new ItemStack(Items.f_42616_),ItemStack.f_41583_);
      // A confirmed offer is appended and selected, then this screen is shown again.
      f_96541_.m_91152_(new NYDOShopOfferEditorScreen(this,prototype,value->{offers.add(value);selected=offers.size()-1;f_96541_.m_91152_(this);}));
   }
   private void edit(){
      // The index is captured now, so the callback replaces the offer that was selected when
      // editing began.
      if(saving||selected<0||selected>=offers.size())return;snapshot();int index=selected;
      f_96541_.m_91152_(new NYDOShopOfferEditorScreen(this,offers.get(index),value->{offers.set(index,value);f_96541_.m_91152_(this);}));
   }
   /**
    * Selection moves to the new last index when needed. With 3 offers and index 2 selected,
    * removal gives min(2,1)=1, and removing the only offer gives -1.
    */
   private void remove(){if(saving||selected<0||selected>=offers.size())return;offers.remove(selected);selected=Math.min(selected,offers.size()-1);rebuild();}
   /**
    * Removes the offer and reinserts it at the target. With index 1 selected and direction -1, it
    * becomes index 0. Nothing happens without a selection or past either end.
    */
   private void move(int direction){if(saving)return;int target=selected+direction;if(selected<0||target<0||target>=offers.size())return;NYDOShopOffer moving=offers.remove(selected);offers.add(target,moving);selected=target;rebuild();}
   /**
    * Clicks on rows past the end of the list change nothing.
    */
   private void choose(int row){int index=scroll+row;if(index>=0&&index<offers.size()){selected=index;refreshRows();}}
   /**
    * Clamps scroll to the range 0 to size-ROWS. For example, 10 offers allow a scroll of at most
    * 2, and 8 or fewer keep it at 0.
    */
   private void scrollBy(int amount){scroll=Math.max(0,Math.min(scroll+amount,Math.max(0,offers.size()-ROWS)));refreshRows();}
   /**
    * A positive wheel delta scrolls up one row, any other value scrolls down one row, and the
    * event is always reported as handled.
    */
   @Override public boolean m_6050_(double mouseX,double mouseY,double delta){scrollBy(delta>0?-1:1);return true;}

   private void refreshRows(){
      // Clamps scroll again because a removal can shrink the list below the current window.
      if(rows[0]==null)return;scroll=Math.max(0,Math.min(scroll,Math.max(0,offers.size()-ROWS)));
      // Rows past the end of the list are hidden and skipped.
      for(int i=0;i<ROWS;i++){int index=scroll+i;NYDOAdminButton row=rows[i];row.f_93624_=index<offers.size();if(!row.f_93624_)continue;
         // The label reads "count x name  ·  payment". The payment part is a translation key built
         // from the lower-case enum name.
         NYDOShopOffer offer=offers.get(index);ItemStack result=offer.result();row.m_93666_(Component.m_237113_(result.m_41613_()+"x "+result.m_41786_().getString()+"  ·  ").m_7220_(Component.m_237115_("gui.quavivel.nydo_shop.payment."+offer.paymentType().name().toLowerCase(Locale.ROOT))));
         row.setSelected(index==selected);row.setMarker(index==selected?NYDOAdminButton.Marker.COMPLETE:NYDOAdminButton.Marker.NONE);}
      // Edit and remove need a valid selection and no pending save. Up is disabled on the first
      // offer and down on the last.
      boolean chosen=selected>=0&&selected<offers.size()&&!saving;if(editButton!=null)editButton.f_93623_=chosen;if(removeButton!=null)removeButton.f_93623_=chosen;
      if(upButton!=null)upButton.f_93623_=chosen&&selected>0;if(downButton!=null)downButton.f_93623_=chosen&&selected+1<offers.size();
   }

   private void save(){
      // Snapshots the fields first so valid() checks the text as typed. The saving check stops a
      // second send while one is pending.
      snapshot();if(!valid()||saving)return;ResourceLocation id=parsedId();NYDOShopDefinition definition=new NYDOShopDefinition(id,nameValue,enabled,List.copyOf(offers));
      // Setting saving before validate() disables the save button. The parent is told a change is
      // starting before the message is sent.
      saving=true;validate();parent.beginMutation();QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOShopAdminNetwork.SaveMessage(definition.save(),NYDOShopClientData.revision()));
   }
   /**
    * Has the parent refresh in either case. On failure the screen stays open and validate() can
    * enable save again.
    */
   public void handleMutationResult(boolean success){saving=false;parent.refreshFromServer();if(success)f_96541_.m_91152_(parent);else validate();}
   private void snapshot(){if(idField!=null)idValue=idField.m_94155_();if(nameField!=null)nameValue=nameField.m_94155_();}
   /**
    * The id must parse and be in the quavivel namespace, the name must not be blank, and offer ids
    * must be unique; HashSet.add returns false on the first repeat.
    */
   private boolean valid(){ResourceLocation id=parsedId();if(id==null||!"quavivel".equals(id.m_135827_())||nameValue==null||nameValue.trim().isEmpty())return false;Set<String> ids=new HashSet<>();return offers.stream().allMatch(value->ids.add(value.id()));}
   /**
    * Save also needs a non-negative cached shop revision.
    */
   private void validate(){if(saveButton!=null)saveButton.f_93623_=valid()&&!saving&&NYDOShopClientData.revision()>=0L;}
   /**
    * A bare path gets the quavivel namespace, so " Shop_A " becomes quavivel:shop_a; text that does
    * not parse gives null and fails validation.
    */
   private ResourceLocation parsedId(){String value=idValue==null?"":idValue.trim().toLowerCase(Locale.ROOT);if(!value.contains(":"))value="quavivel:"+value;return ResourceLocation.m_135820_(value);}
   /**
    * Counts up from offer_1 to the first id that no offer uses, so with offer_1 and offer_3
    * present it returns offer_2.
    */
   private String nextOfferId(){int next=1;while(true){String id="offer_"+next++;if(offers.stream().noneMatch(value->value.id().equals(id)))return id;}}
   /**
    * Snapshots before clearing the widgets, since the new text boxes are filled from idValue and
    * nameValue.
    */
   private void rebuild(){snapshot();m_169413_();m_7856_();}
   @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){NYDOAdminGuiTheme.drawBackdrop(graphics,f_96543_,f_96544_);int x=left(),y=top();
      NYDOAdminGuiTheme.drawWindow(graphics,x,y,WIDTH,HEIGHT,f_96539_,f_96547_);NYDOAdminGuiTheme.drawCard(graphics,x+10,y+44,266,284,true);NYDOAdminGuiTheme.drawCard(graphics,x+284,y+44,386,294,false);
      graphics.m_280614_(f_96547_,Component.m_237115_("gui.quavivel.nydo_shop.id"),x+18,y+47,0xFF586A73,false);graphics.m_280614_(f_96547_,Component.m_237115_("gui.quavivel.nydo_shop.name"),x+18,y+91,0xFF586A73,false);
      graphics.m_280614_(f_96547_,Component.m_237110_("gui.quavivel.nydo_shop.offers",offers.size(),18),x+292,y+35,0xFFF7F2E8,false);if(!valid())graphics.m_280614_(f_96547_,Component.m_237115_("gui.quavivel.nydo_shop.validation"),x+292,y+356,0xFFC9675D,false);
      // Item icons are drawn after the widgets so they sit over the row buttons. Rows start at
      // y+56+i*31 and icons at y+62+i*31.
      super.m_88315_(graphics,mouseX,mouseY,partialTick);for(int i=0;i<ROWS;i++){int index=scroll+i;if(index<offers.size())graphics.m_280480_(offers.get(index).result(),x+300,y+62+i*31);}}
   /**
    * Keeps the window top at least 8 pixels down on short screens.
    */
   private int left(){return f_96543_/2-WIDTH/2;}private int top(){return Math.max(8,f_96544_/2-HEIGHT/2);}
   /**
    * Closing is ignored while a save is pending.
    */
   @Override public void m_7379_(){if(!saving)f_96541_.m_91152_(parent);}@Override public boolean m_7043_(){return false;}
}
