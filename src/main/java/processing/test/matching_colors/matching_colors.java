/*
 * Runs an Android memory game on Processing: a square board of face-down tiles, where the player
 * turns over two tiles at a time to find matching images, with a timer, stored best scores and
 * sound. One int, game_mode, drives a state machine in draw() and onTap(): start screen, a
 * calibration fade that sets ms_corr so step() scales animation speed by measured time, rules and
 * board-size choice, board entry, preview countdown, play, and the final score with particle
 * flowers. The shared dim value (a global fade or zoom) and each tile's own dimm advance per frame
 * to animate. Rectangle tiles carry their own display state codes, and Flower and Dot draw the
 * end-screen particles. Scores and volume persist in the default SharedPreferences through saveInt
 * and loadInt.
 */
package processing.test.matching_colors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import ketai.ui.KetaiGesture;

import processing.core.PApplet;
import processing.core.PImage;

public class matching_colors extends PApplet {

/**
 * dim is a shared fade/zoom offset in pixels: at 0 things draw at full size and opacity, and once
 * dim*2 reaches wd() they are hidden. counting is -1 before the clock starts, 0 while it runs and
 * 1 once it is frozen. clicks and final_time feed the two score modes.
 */
int i, table_size, pairs, frame_Init,  frame_Pair, game_mode, hiscore, dim
      ,dim_t, clicks, counting, time, final_time, ad_count, saved_volume, score_mode, scor;
/**
 * first_selected and second_selected are indices into rectangles; number_selected counts face-up
 * picks still awaiting a verdict.
 */
int first_selected, second_selected, number_selected;
long ms_init, ms_end, ms_game_init;
/**
 * ms_corr scales step(); new_x..new_h is both the draw box and the hit box of the single button
 * below the board.
 */
float ms_corr, new_x, new_y, new_w, new_h;
boolean new_hi, muted, test_mode;
float tapX;
float tapY;
ArrayList<Integer> table = new ArrayList<Integer>();
/**
 * Sized for the 6x6 board; a 4x4 game fills and uses only the first 16 slots.
 */
Rectangle[] rectangles = new Rectangle[36]; 
String culor = "", lg;
/**
 * Indexed by a tile's order, so images 0.png to 17.png give the 18 possible pairs.
 */
PImage[] img_tiles = new PImage[18]; 
PImage img_q, img_restart, img_4, img_bg, img_6, bunny, son, soff;
PImage img_start;
float xPos;
/**
 * Filled with new Flower objects in gameover before mode 2 draws them.
 */
Flower[] flowers = new Flower[4];
float yPos;
AudioManager audioManager;
int maxVolume;
MediaPlayer sound_y, sound_n, sound_fash_lung, sound_on, sound_scurt, sound_fire;
Context context; 

KetaiGesture gesture;

public void settings() {  
}

public matching_colors(){}
/**
 * Only this constructor sets context, audioManager and the players, which setup, onTap, gameover
 * and every sound call use. setVolume scales one player's own left/right output and leaves the
 * stream volume alone.
 */
public matching_colors(Context context){
  
  this.context = context;
  test_mode =false;  
  audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  sound_y = MediaPlayer.create(context, R.raw.y); 
  sound_n = MediaPlayer.create(context, R.raw.n); 
  sound_n.setVolume(0.1f, 0.1f);
  sound_fash_lung = MediaPlayer.create(context, R.raw.mv);
  sound_on = MediaPlayer.create(context, R.raw.ssh);
  sound_on.setVolume(0.2f, 0.2f);
  sound_scurt = MediaPlayer.create(context, R.raw.fasscurt);
  sound_fire= MediaPlayer.create(context, R.raw.fire);
  
}

/**
 * Loads images by file name, then leaves game_mode at 999, the start screen. A stored vol of 0,
 * which is also loadInt's result when nothing is stored, starts muted; any other value is applied
 * as the music stream volume.
 */
public void setup() {
  culor="0";
  lg = Locale.getDefault().getLanguage(); 
  for(int i=0; i<img_tiles.length;i++)img_tiles[i] = loadImage(i+".png");  
  img_restart = loadImage("new_game_image.png");
  img_bg = loadImage("bge.png");
  img_start = loadImage("start.png");
  img_q = loadImage("q.png");
  img_4 = loadImage("4x.png");
  img_6 = loadImage("6x.png");  
  bunny = loadImage("bunny.png");
  son = loadImage("son.png");
  soff = loadImage("soff.png");
  // table_size must be set before new_reset, which sizes the button from it.
  table_size=6;
  new_reset();
  dim=0; score_mode=1; ad_count=0;  
  gesture = new KetaiGesture(this);
  game_mode = 999; muted = true; ms_corr=1; 
  saved_volume  = loadInt("vol"); 
  if(saved_volume==0)muted=true; else {muted=false; audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, saved_volume, AudioManager.FLAG_PLAY_SOUND);}
  
   
}

/**
 * Pixels moved per frame by most animations. With ms_corr 1, a 6x6 board steps 12 and a 4x4 board
 * steps 8; with ms_corr 2 these become 24 and 16, so slower devices take larger steps.
 */
public int step(){return (int)(2*table_size*ms_corr);}

/**
 * Places the button under the square board, which sits centred vertically at (height-width)/2. For
 * width 1080, height 1920 and size 6: margin 15, y 1500, w 1050, h 150 (one tile width). All
 * operands are ints, so results are truncated.
 */
public void new_reset(){ 
 new_x = margin();
 new_y = width+(height-width)/2;
 new_w = width-2*margin();
 new_h=width*(table_size-1)/(table_size*table_size);
}

/**
 * Loads the best score for the current size and score mode; 0 means none is stored.
 */
public void update_hi_score(){
   if(score_mode==0){
        if(table_size==4)hiscore = loadInt("score4");
        else if(table_size==6)hiscore = loadInt("score6");
      }
   else{
        if(table_size==4)hiscore = loadInt("score4t");
        else if(table_size==6)hiscore = loadInt("score6t");
     } 
}

/**
 * Builds a new board and enters mode 10, where the tiles zoom in as dim shrinks from half a tile
 * to 0. Each tile code c maps to image c/2, so every image used appears on exactly two tiles.
 */
public void init_game(){
   dim = width*(table_size-1)/(table_size*table_size)/2;
   dim_t=0;
   new_reset();
   game_mode = 10; counting=-1; 
   colorMode(RGB, 256);
   clicks=0; pairs=0; number_selected = 0; 
   update_hi_score();
   table.clear();
   // For 6x6, codes 0..35 pair up all 18 images.
   if(table_size==6) {for(int k=0; k<36; k++)table.add(k);}
   else{
     for(int k=0; k<18; k++)table.add(k);
     Collections.shuffle(table);
     // Removing from the end downward keeps the lower indices valid and leaves the first 8
     // shuffled images.
     for(int k=17; k>7; k--)table.remove(k);
     // Each kept image v becomes tile codes 2v and 2v+1, so both share order v (code/2). Example:
     // a kept 5 gives 10 and 11, and both show img_tiles[5]. This gives 16 tiles in 8 pairs.
     for(int k=0; k<8; k++){table.add(2*table.get(0)); table.add(2*table.get(0)+1); table.remove(0);}
   }   
  // Lays tiles out row by row. The column step width/table_size exceeds the tile width by
  // 2*margin(): for width 1080 and size 6 it is 180 against 150, so tiles are 30 apart and 15 from
  // the left edge.
  Collections.shuffle(table);  
  xPos = margin(); 
  yPos = (height-width)/2;  
  for(int k= 0; k<table_size*table_size; k++){
         rectangles[k] = new Rectangle(xPos,yPos,table.get(k)/2);
         xPos += width/table_size;
         if(k%table_size==table_size-1){ yPos+=width/table_size; xPos = margin(); }
   }
}
  
/**
 * Maps 1..17 to fixed RGB colours; any other input, including 0, keeps the default set first.
 */
public int getColorFromInt(int colorInt){
  
  int c = color(205, 92, 92);
 
  switch (colorInt) {
  case 1:
    c = color(255, 000, 0);
    break;
  case 2:
    c = color(0, 123, 26);
    break;
  case 3:
    c = color(0, 000, 102);
    break;
  case 4:
    c = color(255, 000, 255);
    break;
  case 5:    
    c = color(00, 255, 255);
    break;
  case 6:
    c = color(255, 255, 000);
    break;
  case 7:
    c = color(100, 149, 237);
    break;
  case 8:
    c = color(170, 110, 40);
    break;
  case 9:
    c = color(227, 181, 32);
    break;
  case 10:
    c = color(52, 0, 52);
    break;
  case 11:
    c = color(230, 190, 255);
    break;
   case 12:
    c = color(0, 188, 188);
    break;
    case 13:
    c = color(255,255,153);
    break;
    case 14:
    c = color(255,128,0);
    break;
   case 15:
    c = color(170, 255, 195);
    break; 
   case 16:
    c = color(128, 255, 0);
    break;
    case 17:
    c = color(102,102,153);
    break;
    }

  
  return c;
  
  
  
}

  
/**
 * Draws the text at x-1, x and x+1 to thicken its strokes; double_txt does the same with two
 * copies.
 */
public void triple_txt(String txt, float tx, float ty){
     text(txt, tx, ty);
     text(txt, tx-1, ty);      
     text(txt, tx+1, ty);     
}

public void double_txt(String txt, float tx, float ty){
     text(txt, tx, ty);
     text(txt, tx-1, ty); 
}

/**
 * Runs once per frame: draws the background and the sound icon, then acts on game_mode. Modes 10,
 * 9120 and 19 decrease dim to fade in, and 3, 0, 9123 and 29 increase it to fade out; reaching the
 * limit moves to the next mode.
 */
public void draw() {
  image(img_bg,0,0,width,height);
  if(muted)image(soff,width-2*margin6()-width/8,(height-width)/2-(width*3/16),width/8,width/8);
  else  image(son,width-2*margin6()-width/8,(height-width)/2-(width*3/16),width/8,width/8);
  stroke(204, 102, 0);   
  if(game_mode== -19)gameover();
  else if(game_mode == 1 || game_mode == 10 || game_mode == 3 || game_mode == -18)
  {
 
         // A pair is judged only 18 or more frames after the second pick, so both faces stay
         // visible briefly. A match starts the vanish animation (-1) and a miss starts the flip
         // back (-100).
         if(game_mode ==1 && number_selected==2 && frameCount-frame_Pair >17){
            number_selected-= 2;
            if(rectangles[first_selected].order==rectangles[second_selected].order){
               if(!muted){sound_y.seekTo(0); sound_y.start();}
               rectangles[first_selected].display=-1;
               rectangles[second_selected].display=-1;
               pairs++;
            }
            else  { 
                  if(!muted){sound_n.seekTo(0); sound_n.start();}
                  rectangles[first_selected].display=-100;
                  rectangles[second_selected].display=-100;                
            }           
         } 
         for(int i=0; i<table_size*table_size; i++){ rectangles[i].drawRectangle(i);}       
         textAlign(0);
    }
   else if(game_mode == 2 || game_mode==19 || game_mode==29){
         noStroke();
         colorMode(RGB, 256);
         fill(0,76, 153);  
         strokeWeight(1);
         // Opacity 255*(wd()-dim*2)/wd() is 255 when dim is 0 and 0 when dim*2 equals wd(), so a
         // falling dim fades in.
         stroke(150, 180, 180,255*(wd()-dim*2)/wd());
         fill(179, 215, 255,255*(wd()-dim*2)/wd());
         strokeWeight(3);
         rect(width/72,(height-width)/2,width-(width*2/72),width-(width*2/72));
         strokeWeight(5);
         
         if(game_mode==2)
         { colorMode(HSB,360, 100, 100);
           for(int i=0; i<flowers.length; i++)flowers[i].display();
         }
        colorMode(RGB, 256);
        fill(0,120,0);
        textAlign(CENTER, CENTER);
        fill(0,120,0,255*(wd()-dim*2)/wd());
        String rec = "";
        if(new_hi){
           if(lg.equals("ro")) rec = "\n N O U    R E C O R D !";
           else rec = "\n N E W    B E S T !";
        }
        if(lg.equals("ro")) triple_txt("S c o r   F i n a l : "+scor+"\n\ud83d\udc4d  \ud83d\udc4d  \ud83d\udc4d  \n"+rec,margin()+(width-2*margin())/2,(height-width)/2+(width-2*margin())/2);
        else triple_txt("F i n a l   S c o r e : "+scor+"\n\ud83d\udc4d  \ud83d\udc4d  \ud83d\udc4d  \n"+rec,margin()+(width-2*margin())/2,(height-width)/2+(width-2*margin())/2);
        strokeWeight(1);
        // Mode 19 fades the score panel in; then mode 2 holds it steady and adds the flowers.
        if(game_mode==19){
             dim-=step();
             if(dim*2<=0)game_mode=2;
        }
     } 
    
    if(game_mode==10){
          dim-=step();
          if(dim*2<=0){
               game_mode = 1;
               // Only records a reference time: counting stays -1, so the shown time is 0 until
               // the preview ends.
               ms_game_init=Calendar.getInstance().getTimeInMillis(); 
                frame_Init  = frameCount;
               dim=0;
               }
          }
    else if(game_mode==9120){
          dim-=step();
          if(dim*2<=0)game_mode=912;    
    }
    else if(game_mode==3 || game_mode==0 || game_mode==9123 || game_mode==29){
          dim+=step();        
          if(dim*2>wd()){
              dim=(int)wd()/2;
              
              if(game_mode==0){ 
                 ms_end=Calendar.getInstance().getTimeInMillis();
                 // Calibration: ms_corr is the start-screen fade's duration in milliseconds
                 // divided by 232, so 464 ms gives 2 and doubles step() from then on. Mode 0 then
                 // goes on to the rules through 9120.
                 ms_corr = (ms_end-ms_init)/232f;
              }
              // 9123 follows a board-size choice, so its fade-out ends in a new game; 3 and 29
              // return to the rules with a 6-size button.
              if(game_mode==9123){
                  init_game();
              }else{
                   strokeWeight(1);
                   game_mode=9120;
                   table_size=6;
                   // Half a 6x6 tile width, the starting dim for the rules fade-in.
                   dim = width*5/36/2;
                   new_reset();
              }
          }
     }
  
  
  
  fill(0,120,0);
  textSize(width/16);  // change text size
  // With no stored best, a symbol is shown instead of 0.
  String hscore = hiscore>0 ?hiscore+"":"\u221e" ;
  if(game_mode==3 || game_mode==10 )fill(0, 120, 0,255*(wd()-dim*2)/wd());
  // The time and best line shows only in modes 1, 3, 10 and -19.
  if(game_mode!=-18 && game_mode!=999 && game_mode!=0 && game_mode!=2 && game_mode!=912 && game_mode!=9120 && game_mode!=9123 && game_mode!=19 && game_mode!=29){
   // When counting is 1, time keeps its last value.
   if(counting==0) time = (int)(Calendar.getInstance().getTimeInMillis()-ms_game_init)/1000;   
   else if(counting==-1)time=0;
   if(lg.equals("ro")) triple_txt("Timp: "+time+"\nRecord: "+hscore,margin(),(height-width)/2-(width*2/16));
   else  triple_txt("Time: "+time+"\nBest: "+hscore,margin(),(height-width)/2-(width*2/16));
   }
  
    if(test_mode){
       fill(0);
       text(culor,width/2,(height-width)/2-(width*2/16));
       }
                   
    fill(255);    
    stroke(150, 180, 180);
            
    // Modes 0 and 999 show the start screen, the rules modes show the size buttons, and all other
    // modes show the restart button.
    if(game_mode!=0 && game_mode!=999)
     {
      if(game_mode==912 || game_mode==9120 || game_mode==9123){
     tint(255,255*(wd()-dim*2)/wd());
     textAlign(CENTER, CENTER);
         stroke(150, 180, 180,255*(wd()-dim*2)/wd());
         fill(179, 215, 255,255*(wd()-dim*2)/wd());
         strokeWeight(3);
         rect(width/72,(height-width)/2,width-(width*2/72),width-(width*2/72));
         strokeWeight(1);
     fill(0,120,0,255*(wd()-dim*2)/wd());
     textSize(width/10); 
     graphic_rules();    
     textSize(width/30);
     if(lg.equals("ro")) double_txt("R E G U L A M E N T\n\nPiesele sunt plasate la intamplare. Pe spatele pieselor\n sunt imagini cu ou\u0103 de Pa\u0219ti. \u00centoarce pe spate dou\u0103 piese\n ating\u00e2ndu-le pe r\u00e2nd\n\n\n\n \n\n\n \n    \n\n\n\n\nJocul se termin\u0103 \t\nc\u00e2nd toate perechile de imagini identice sunt g\u0103site\n\n \u2193\u2193\u2193 ALEGE DIMENSIUNEA TABLEI  \u2193\u2193\u2193",width/32+(width-width*2/32)/2,(height-width)/2+(width-width*2/32)/2);
     else double_txt("G A M E   R U L ES\n\nThe pieces have egg pictures on the back side.\n Turn over any two pieces by touching them.\nThe try is successful if the two images are a matching pair:\n\n\n \n\n\n \n\n    \n\n\n\n\nThe game ends when \nall the pairs of identical images are found.\n\n \u2193\u2193\u2193 CHOOSE BOARD SIZE  \u2193\u2193\u2193",width/32+(width-width*2/32)/2,(height-width)/2+(width-width*2/32)/2); 
     noTint();
     // Both size buttons shrink vertically by dim, like the restart button.
     image(img_4,new_x,new_y+dim,new_w/2-width/72,new_h-dim*2);
     image(img_6,width/2+width/72,new_y+dim,new_w/2-width/72,new_h-dim*2);
    }
    else {
          image(img_restart,new_x,new_y+dim,new_w,new_h-dim*2); 
         }      
    }
    else{tint(255,255*(wd()-dim*2)/wd());
         image(img_start,new_x,new_y+dim,new_w,new_h-dim*2); 
         image(bunny,width/72,(height-width)/2,width-(width*2/72),width-(width*2/72));
         noTint();
         }
    textAlign(0);
  }
  
/**
 * Draws two example rows on the rules panel: the same image twice followed by a check mark, and
 * two different images followed by a cross, in the current textSize.
 */
public void graphic_rules(){
     float   x0= margin4()+width/16, y0 = (height-width)/2+(width/4)+width/8-width/12;
     image(img_tiles[7],x0,y0,3*width/16,3*width/16);
     text("+",3*width/16+x0+(3*width/16)/2,(3*width/16)/2+y0);
     float   x1 = x0+3*width/8, y1=y0;
     image(img_tiles[7],x1,y1,3*width/16,3*width/16);
     text("= \u2714",3*width/16+x1+(3*width/16)/2+width/16,(3*width/16)/2+y1);
     image(img_tiles[8],x0,y0+width/4,3*width/16,3*width/16);
     text("+",3*width/16+x0+(3*width/16)/2,(3*width/16)/2+(y0+width/4));
     image(img_tiles[10],x1,y0+width/4,3*width/16,3*width/16);
     text("= \u274C",3*width/16+x1+(3*width/16)/2+width/16,(3*width/16)/2+(y0+width/4));
   }

/**
 * Fills a box with one 1-pixel line per row (axis 1) or per column (axis 2), its colour
 * interpolated from c1 to c2. The loop is inclusive, so h+1 or w+1 lines are drawn; any other axis
 * value draws nothing.
 */
public void setGradient(int x, int y, float w, float h, int c1, int c2, int axis ) {

  noFill();

  if (axis == 1) { // Top to bottom gradient

    for (int i = y; i <= y+h; i++) {
      float inter = map(i, y, y+h, 0, 1);
      int c = lerpColor(c1, c2, inter);
      stroke(c);
      line(x, i, x+w, i);
    }
  }  
  else if (axis == 2) { // Left to right gradient

    for (int i = x; i <= x+w; i++) {
      float inter = map(i, x, x+w, 0, 1);
      int c = lerpColor(c1, c2, inter);
      stroke(c);
      line(i, y, i, y+h);
    }
  }
}

void saveInt(int score, String name){
     Activity act = this.getActivity();
    SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(name, score);
    // commit writes synchronously, so the value is stored when this returns.
    editor.commit();
}    

/**
 * Returns 0 when the key is absent, which the callers treat as no record or no saved volume.
 */
int loadInt(String name){
    Activity act = this.getActivity();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
    return sharedPreferences.getInt(name,0);
}


/**
 * draw calls this in mode -19; because it switches to mode 19, it does not repeat. It saves the
 * current stream volume, then compares against hiscore, loaded by update_hi_score. A lower score
 * is better, and a stored 0 counts as no record.
 */
public void gameover(){
  saveInt(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),"vol");
  new_hi = false; 
  textSize(width/8);  // change text size
  if(score_mode==0){
    scor = clicks;
       if(clicks<hiscore || hiscore==0){
          new_hi = true;
          if(table_size==4)saveInt(clicks,"score4");
          else if(table_size==6)saveInt(clicks,"score6");
       }
   }
    else{
          scor=final_time;
          if(time<hiscore || hiscore==0){
          new_hi = true;
          if(table_size==4)saveInt(final_time,"score4t");
          else if(table_size==6)saveInt(final_time,"score6t");
         }
         
    }
    
    for (int i=0; i<flowers.length; i++) flowers[i] = new Flower();    
    
    strokeWeight(5);
    // Resets to the 6-size layout for the end screen and the rules that follow it.
    table_size=6;
    new_reset(); 
    game_mode = 19;dim = width*(table_size-1)/(table_size*table_size)/2;
 
}

/**
 * A particle that eases from its flower's centre toward a random point on a circle of radius 10 to
 * 100. Each move covers 3 to 7 percent of the remaining distance per axis: with easing 0.05 and a
 * goal of 100, x goes 5, 9.75 and so on, approaching 100 without reaching it.
 */
class Dot
{
  float radius = random(10, 100);
  float goal_x, goal_y, hue, sat, brt, theta, x, y;
  float easing_x = random(0.03f, 0.07f);
  float easing_y = random(0.03f, 0.07f);

 Dot(float tmpHue) {
    hue = tmpHue;
    theta = random(TWO_PI);
    goal_x = radius * cos(theta);
    goal_y = radius * sin(theta);    
    sat = random(30, 100);
    brt = random(30, 100);
    x=0.0f; y=0.0f;
  }

 public void move() {
    x += (goal_x - x) * easing_x;
    y += (goal_y - y) * easing_y;
 }

 /**
  * The hue, saturation and brightness values assume HSB mode, which draw sets before the flowers
  * display.
  */
 public void display(float alp) {
    stroke(hue, sat, brt,alp);
    point(x, y);
  }
}

/**
 * A burst of 100 to 199 dots at a random point inside the board that fades by alp_spd per frame.
 * When alpha drops below 0 it moves, takes a new hue, plays the fire sound unless muted, restarts
 * its dots at the centre and resets alpha to 255.
 */
class Flower {
  
 int dot_val=(int)random(100,200);
 /**
  * dot_val is initialised first, since field initialisers run in order, so the array gets that
  * size.
  */
 Dot[] dots = new Dot[dot_val];
 float x=margin()*10+random(width-margin()*20), y=(height-width)/2+margin()*10+random(width-margin()*20), hue= random(360), alp=random(10,255), alp_spd=random(3,6);
 
 Flower(){
   for(int i=0;i<dots.length;i++) dots[i] = new Dot(hue);
 }
 
 public void display() {
   // translate makes dot positions relative to the flower centre; popMatrix undoes it for later
   // drawing.
   pushMatrix();
   translate(x,y);
   for(int i=0;i<dots.length;i++)
   { dots[i].move();
     dots[i].display(alp);
   }
 
  alp -= alp_spd;
  if(alp<0){
    x=margin()*11+random(width-margin()*22);
    y=(height-width)/2+margin()*11+random(width-margin()*22);
    hue=random(360);
    
   if(!muted){
  sound_fire.seekTo(0);
  sound_fire.start();
   }
    
    
    // Goals, saturation and brightness are kept, so each burst repeats its shape in a new hue.
    for(int i=0;i<dots.length;i++){ dots[i].x=0; dots[i].y=0; dots[i].hue=hue;}
    alp=255;
   }
   popMatrix();
}
}

/**
 * Half the gap between tiles, width/(2*size*size): 15 for width 1080 and size 6, using integer
 * division.
 */
public float margin(){return width/(table_size*table_size*2);  } 
public float margin6(){return width/(6*6*2);  }  
public float margin4(){return width/(4*4*2);  }  
/**
 * The tile width for the current size, which also sets the fade range. Modes 0 and 9123 use the
 * 6-size width, matching the dim set for the rules screen, even after size 4 is chosen.
 */
public float wd(){ return (game_mode==0 || game_mode==9123) ? width*5/36 : width*(table_size-1)/(table_size*table_size);}

/**
 * Bounds are strict, so a tap exactly on the edge misses. Each call that hits plays the short
 * sound.
 */
public boolean clicked_new(){
if(tapX>new_x && tapX<new_x+new_w && tapY>new_y && tapY<new_y+new_h){
   if(!muted){sound_scurt.seekTo(0); sound_scurt.start();}

    return true;
    }
    return false;
 }

/**
 * The same box that draw uses for the sound icon.
 */
public boolean clicked_sound(){
 float s_x = width-2*margin6()-width/8, s_y = (height-width)/2-(width*3/16),s_w = width/8;
if(tapX>s_x && tapX<s_x+s_w && tapY>s_y && tapY<s_y+s_w)return true;
return false;
 }

/**
 * Passes touches to Processing and then to KetaiGesture, which calls onTap for taps.
 */
public boolean surfaceTouchEvent(MotionEvent event) {
  super.surfaceTouchEvent(event);
  return gesture.surfaceTouchEvent(event);
}

/**
 * A tap on the sound icon is handled first; otherwise the tap's meaning depends on game_mode.
 */
public void onTap(float x, float y) { 
  tapX=x;  tapY=y;  // Coordinates
  
  if(clicked_sound()){
          // Toggling only flips muted, which gates each play call; the stream volume changes only
          // when unmuting from 0, and then to half of the maximum.
          muted = !muted;
          if(!muted){
             int current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
             if (current_volume == 0) {
                 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, AudioManager.FLAG_PLAY_SOUND);
                             }
             sound_on.seekTo(0);
             sound_on.start();
           }
    }  
    else if(game_mode == 1){
              // Passes the tap to every tile, with the field i equal to that tile's index while
              // its clicked runs. Each call also increments clicks, so one tap adds
              // table_size*table_size to it.
              for(i=0; i<table_size*table_size; i++){
                rectangles[i].clicked(x,y);
                }
              if(clicked_new()){
                ad_count++;
                // Every fourth restart calls the activity's InterstitialAd_main and sets ad_count
                // back to 0; this requires the hosting activity to be a MainActivity.
                if(ad_count==4){ ((MainActivity)getActivity()) .InterstitialAd_main(); ad_count-=4;}
                game_mode =3; dim=0; 
                 }
    }
    else if(clicked_new() && game_mode==912 && tapX<new_w/2-margin()){game_mode =9123; table_size=4; update_hi_score();}  
    else if(clicked_new() && game_mode==912 && tapX>new_w/2+margin()){game_mode =9123; table_size=6; update_hi_score();}
    else if(clicked_new() && game_mode==999){game_mode = 0; ms_init=Calendar.getInstance().getTimeInMillis();}
    else if(clicked_new() && game_mode==2 ){((MainActivity)getActivity()) .InterstitialAd_main();game_mode=29;}   
 }


/**
 * One tile on the board. display holds its animation state: 1000 face-up preview, 1001 closing
 * after the preview, 1 resting, 100/101 opening, -100/-101 closing after a miss, -1 vanishing
 * after a match, and 0 removed and not drawn. dimm is the tile's own horizontal squeeze in pixels.
 */
class Rectangle {
  float x,y,w,h;
  int display, order, dimm;
  boolean selected;
  Rectangle(float tempX, float tempY, int n) {
    order = n; 
    x = tempX;
    y = tempY;
    // Equals wd() outside modes 0 and 9123, i.e. the tile width.
    w = width*(table_size-1)/(table_size*table_size);
    h = w;
    selected = false; display = 1000; dimm=0; 
  }  
    
public void drawRectangle(int k) {  
  stroke(204, 102, 0);    
      // A resting tile shows its image while selected and the back otherwise.
      if(display==1){
                  if(selected)image(img_tiles[order],x+dim,y+dim,w-2*dim,h-2*dim);
                  else image(img_q,x+dim,y+dim,w-2*dim,h-2*dim);                   
                  }
     else if(display==-1){image(img_tiles[order],x+dimm,y+dimm,w-2*dimm,h-2*dimm); dimm+=step();
                  // In mode -18 the last pair is not added to pairs, so pairs equals half the
                  // tiles minus one. When a vanishing tile finishes in that mode, the game moves
                  // to -19, the game-over step.
                  if(dimm*2>w) {display=0; if(pairs==table_size*table_size/2-1 && game_mode==-18) game_mode = -19 ;}
                  }
     else if(display==1000){ //the images are open
              if(game_mode==10)image(img_tiles[order],x+dim,y+dim,w-2*dim,h-2*dim);
              else{
                    image(img_tiles[order],x+dimm,y,w-2*dimm,h);
                    // Only the last tile draws the countdown, so it appears once and on top of all
                    // tiles. Each of 3, 2, 1 and START shows for about 9 frames after frame_Init;
                    // frames exactly 10, 20, 30 and 40 show nothing.
                    if(k==table_size*table_size-1){ 
                    textAlign(CENTER, CENTER); textSize(width/4); fill(0,120,0);
                    if(frameCount-frame_Init <10)triple_txt("3",width/32+(width-width*2/32)/2,(height-width)/2+(width-width*2/32)/2);                                    
                    if(frameCount-frame_Init >10 && frameCount-frame_Init <20)triple_txt("2",width/32+(width-width*2/32)/2,(height-width)/2+(width-width*2/32)/2); 
                    if(frameCount-frame_Init >20 && frameCount-frame_Init <30)triple_txt("1",width/32+(width-width*2/32)/2,(height-width)/2+(width-width*2/32)/2);
                    if(frameCount-frame_Init >30 && frameCount-frame_Init <40)triple_txt("START",width/32+(width-width*2/32)/2,(height-width)/2+(width-width*2/32)/2); 
                    }
                   // The preview squeeze grows by table_size*2 per frame, without the ms_corr
                   // scaling that step() applies.
                   if(frameCount-frame_Init>40) dimm += table_size*2;
                  if(dimm*2>w){display=1001;   if(!muted){ sound_fash_lung.seekTo(0);sound_fash_lung.start(); } }}
              }
      else if(display==1001){image(img_q,x+dimm,y,w-2*dimm,h); dimm-=step();
              if(dimm<=0){display=1; image(img_q,x,y,w,h);  
              // All tiles share the same timing and reach state 1 in the same frame, so the last
              // one starts the game clock exactly once.
              if(k==table_size*table_size-1){ counting=0; frame_Init=frameCount; ms_game_init=Calendar.getInstance().getTimeInMillis(); }
              } }
      else if(display==100){image(img_q,x+dimm,y,w-2*dimm,h); dimm+=step();
              if(dimm*2>w) display=101;
             }
      else if(display==101){image(img_tiles[order],x+dimm,y,w-2*dimm,h); dimm-=step();
              // The tile ends face-up because selected is still set.
              if(dimm<=0){display=1; image(img_tiles[order],x,y,w,h);}
              }       
      else if(display==-100){image(img_tiles[order],x+dimm,y,w-2*dimm,h); dimm+=step();
              if(dimm*2>w) display=-101;
             }
      else if(display==-101){image(img_q,x+dimm,y,w-2*dimm,h); dimm-=step();
              // Clearing selected lets the tile be picked again.
              if(dimm<=0){display=1; selected=false; image(img_q,x+dimm,y,w-2*dimm,h);}
              }       
   if(test_mode){
      fill(0);
      textAlign(CENTER, CENTER);
      text(""+display,x+w/2,y+h/2);
   }
}


/**
 * Turns a tile over only if the tap is strictly inside it, the tile is not selected and it is
 * resting (display 1); taps during animations or on removed tiles are ignored.
 */
public void clicked(float tapX, float tapY) { 
  clicks++;
  if(tapX>x && tapX<x+w && tapY>y && tapY<y+h && !selected && display==1){
   if(!muted){  sound_fash_lung.seekTo(0);  sound_fash_lung.start();}
  
   number_selected++;
   selected = true; display=100; dimm=0;
   // This uses the field i, which is the loop index that onTap's loop leaves set, so it records
   // this tile's position in rectangles.
   if(number_selected==1) first_selected = i; 
   else if(number_selected==2){ 
         frame_Pair = frameCount; second_selected = i;
         // When the last pair matches: freezes final_time, sets counting to 1 to stop the clock,
         // and enters -18, so the game ends once the vanish animation finishes rather than through
         // draw's delayed check.
         if(pairs==table_size*table_size/2-1 && rectangles[first_selected].order==rectangles[second_selected].order) 
             { final_time = time; counting=1; rectangles[first_selected].display=-1; rectangles[second_selected].display=-1; dimm=0; game_mode = -18;} 
 
   }
   else{ //number_selected>2
     // A third pick arrived before draw judged the pair: the previous pair is judged now with the
     // same match or miss outcome, and the new tile becomes the only pending pick, so
     // number_selected goes from 3 to 1.
     number_selected-=2;  
     if(rectangles[first_selected].order==rectangles[second_selected].order) {rectangles[first_selected].display=-1; rectangles[second_selected].display=-1; pairs++; dimm=0;}  
     else{dimm=0; rectangles[first_selected].display=-100; rectangles[second_selected].display=-100;}
     first_selected=i;
    } 
   }
   }
    
}

}
