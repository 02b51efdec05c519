/*
 * Runs a 128 by 128 fighting game: an animated tunnel intro, level scripts read from a resource,
 * fights against one opponent at a time plus a stream of ground attacks, and saved top-ten tables.
 * startGame drives a session: it sets level, score and lives, loads images, calls startLevel, then
 * waits in showBlocking while paint runs each frame, until setState clears runMode. Each paint
 * advances gameTime through updateTiming, steps the script with runScript, updates both fighters
 * and the camera, checks attack hits and draws through drawFrame. Nearly all state is static and
 * shared by these methods, so startLevel must load the script and layer that runScript and
 * drawFrame read before the first frame of a level.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's main canvas extends FullCanvas
public class SamuraiCanvas extends FullCanvas
{
 static Image logoImage=null;
 /**
  * Grids of 17 by 17 texture coordinates, indexed [column][row], which renderScene refills each
  * frame and renderTexture interpolates over 16 by 16 cells of 8 by 8 output pixels.
  */
 static short[][] xMap,yMap;
 static short[] pixelBuffer; // 128x128 output pixels
 /**
  * Filled once by drawLogo by reading back the top-left 32 by 32 screen pixels in the native pixel
  * format.
  */
 static short[] textureBuffer; // 32x32 source texture

 /**
  * Entry 0 is 65536, entry 90 is 0 and entry 180 is -65536, so entries follow a cosine curve over
  * whole degrees in 16.16; callers index it modulo 360.
  */
 public static int[] sinTable=new int[360];
 /**
  * Points given for each attack that scrolls off the left edge, dropping by one per attack. For
  * example, after a reset to 20 the first dodge gives 20 and the next gives 19.
  */
 public static int dodgeBonus;
 /**
  * Total attacks spawned; modulo 10 it picks the ring slot to reuse, so the eleventh spawn
  * overwrites slot 0.
  */
 private static int spawnCount;
 private static int spawnDistance;
 private static Attack[] enemies;
 private static Sound[] sounds;
 private static int[] soundSizes;
 /**
  * The current level's script, copied by startLevel: four header bytes, then opcodes, ending with
  * 254, 129. One level's script with its terminator must fit in these 1100 bytes.
  */
 public static byte[] scriptData;
 public static int scriptPos;
 private static InputStream is;
 boolean perfectBonusGiven,extraLifeGiven;
 public static String[] playerNames;
 /**
  * Ten entries sorted from highest to lowest, parallel to playerNames.
  */
 public static int[] scores;
 public static boolean saved;
 public static String[] scoreStr;
 /**
  * Which table playerNames and scores now hold; startGame uses 1 for story modes and 2 for battle
  * mode.
  */
 public static int scoreTableId;
 /**
  * Zero-based position that submitScore gave the new entry.
  */
 public static int newScoreRank;
 public static int gameMode;
 public static Image[] images;
 public static Image overlayImage;
 /**
  * Picks paint's overlay text: 1 defeat, 2 congratulations, 3 victory, 4 intro. startGame shows no
  * end screen when it is 0.
  */
 public static int screenState;
 public static boolean loaded;
 public static int score;
 private static int lives;
 public static boolean cheat;
 public static boolean secretMode;
 /**
  * Indexed by keyCode+20, so negative key codes down to -20 still land inside the array.
  */
 public static boolean[] key;
 public static Random random;
 private static GameCanvas midlet;
 public static Hero player;
 private static Fighter opponent;
 private static Font font;
 private static int fontHeight;
 /**
  * showBlocking keeps repainting while this is true; setState and key presses on overlay screens
  * clear it.
  */
 private static boolean runMode;
 /**
  * False forces drawHud to repaint every part of the HUD on its next call.
  */
 public static boolean hud;
 public static int offsetY;
 public static int offsetX;
 /**
  * Camera position in 1/256 pixel units; it is 0 when the player stands at x 15.
  */
 public static int fineOffsetX;
 public static String title,subtitle; // status bar message
 public static int messageType;
 public static int messageTime; // game time the message was shown
 public static String[] messageStr;
 public static int titleColor,bodyColor; // title and body color
 public static int frameCount;
 /**
  * Wall-clock milliseconds since startMillis; updateTiming steers gameTime toward it.
  */
 public static int frameTime;
 public static int gameTime; // in ms
 public static int lastGameTime;
 public static int frameDelta;
 public static int sampleCount;
 public static int averageDelta;
 public static int fps;
 public static int startMillis;
 /**
  * The last ten frameTime samples, oldest first, for averaging the frame delta.
  */
 private static int[] frameTimes;
 public static int messageMinFrame; // frame before which a message can't be dismissed
 public static int lvl;
 private static Layer currentLayer;
 private static Layer[] layers;
 public static boolean autoSpawn; // automatically summon enemies
 int frameStep=0;
 int cheatPresses=0;
 /**
  * Values last drawn by drawHud; -1 makes the first call draw them.
  */
 private static int lastPlayerHealth;
 private static int lastOpponentHealth;
 private static int lastScore;
 private static int lastLives;
 private static String lastTitle;
 private static Graphics g4;
 private static DirectGraphics g2b;

 private final String[] introLines={"Ancient Japan is in","chaos. Evil Lord Sumoo","terrorizes the country.","Rogue samurai brothers","Damage and Kan fight","bravely but Kan falls","under the spell of evil.","The samurai code","demands heroic rescue!","Challenge the hordes","of undead to save","your brother!"};
 private final String[] defeatLines={"Had","enough","already?","","Remember to bring","bandages next time!","","GAME OVER"};
 private final String[] victoryLines={"Thanks","bro!","","You sure proved","yourself today!","Now, let's go have","some sushi! Being","possessed made me","hungry!","","GAME OVER"};
 private final String[] congratsLines={"Congratulations!","","You are now 10.dan","Grand Master!","Your skills are","legendary!","","GAME OVER"};
 /**
  * Set once points for the current opponent's defeat are added, and cleared while no defeat is in
  * progress, so each defeat scores only once.
  */
 boolean opponentScored;

 static
 {
  // sine table in 16.16 fixed point, built by recurrence
  long cosj=1073741824L;
  // cosj and cosj2 hold two consecutive entries scaled by 2^30. Each new entry is cosj2 times the
  // constant, over 2^30, minus cosj, and >>14 rescales from 2^30 to 65536.
  long cosj2=1073578287L;
  sinTable[0]=(int)(cosj>>14);
  sinTable[1]=(int)(cosj2>>14);
  for (int i=2;i<90;i++)
  {
   long next=(cosj2*2147156574L>>30)-cosj;
   sinTable[i]=(int)(next>>14);
   cosj=cosj2;
   cosj2=next;
  }
  // The remaining entries are mirrored from the first quarter: 91 to 179 are the negated entries
  // 89 to 1, and 181 to 359 repeat entries 179 to 1.
  sinTable[90]=0;
  for (int i=89;i>0;i--)
   sinTable[i+90]=-sinTable[90-i];
  sinTable[180]=-65536;
  for (int i=179;i>0;i--)
   sinTable[i+180]=
   sinTable[180-i];
  // Byte length of each of the 23 sounds packed back to back in resource /s; playSound reads them
  // in this order.
  soundSizes=new int[] {118,46,65,71,42,
  109,46,41,93,28,
  64,24,32,37,28,
  29,75,71,25,31,
  28,32,25};
  scriptData=new byte[1100];
  playerNames=new String[10];
  scores=new int[10];
  saved=false;
  scoreStr=new String[10];
  gameMode=0;
  overlayImage=null;
  loaded=false;
  cheat=false;
  secretMode=false;
  key=new boolean[256];
  opponent=null;
  font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
  fontHeight=font.getHeight();
  runMode=false;
  messageStr=new String[5];
  frameTimes=new int[10];
  layers=new Layer[3];
  lastPlayerHealth=-1;
  lastOpponentHealth=-1;
  lastScore=-1;
  lastLives=-1;
  lastTitle=null;
 }

 public static void releaseBuffers()
 {
  // Nothing to free if the tunnel buffers were never allocated. After freeing, the next drawLogo
  // runs its setup again, including resetState and the logo sound.
  if (!(pixelBuffer!=null)) return;
  logoImage=null;
  xMap=null;yMap=null;
  pixelBuffer=null;
  textureBuffer=null;
  System.gc();
 }

 public static void renderTexture(short[] input,short[] output) 
 {
    // Each (h, u) cell writes 16 of its 64 pixels; frameCount picks which quarter, so four
    // consecutive frames cover the whole picture.
    for (int h=0;h<16;h++)
    {
     short topX=xMap[0][h];
     short topY=yMap[0][h];
     short topX2=xMap[0][h+1];
     short topY2=yMap[0][h+1];
     for (int u=0;u<16;u++)
     {
      short botX=xMap[u+1][h];
      short botY=yMap[u+1][h];
      short botX2=xMap[u+1][h+1];
      short botY2=yMap[u+1][h+1];
      int xcenter=topX>>2;
      int xcenter2=botX>>2;
      int ycenter=topY>>2;
      int ycenter2=botY>>2;
      int stepX=(topX2-topX)>>4;
      int stepX2=(botX2-botX)>>4;
      int stepY=(topY2-topY)>>4;
      int stepY2=(botY2-botY)>>4;
      // Cell origin in the 128-wide output: each block row is 8 rows of 128 pixels (1024), and
      // each block column is 8 pixels wide.
      int q=h*1024+u*8;
      boolean shifted=false;
      // interlace: each frame fills a different quarter of the pixels
      if (((frameCount>>1)&1)==0)
      {
       xcenter+=stepX;
       xcenter2+=stepX2;
       ycenter+=stepY;
       ycenter2+=stepY2;
       q+=128;
      }
      if ((frameCount&1)==0)
      {
       q++;
       shifted=true;
      }
      // Each pass writes four pixels two columns apart, then moves 256 entries ahead, which is two
      // rows down. The four passes cover rows 0, 2, 4 and 6 of the cell, plus one when q was moved
      // down a row.
      for (int r=0;r<4;r++)
      {
       xcenter+=stepX;
       xcenter2+=stepX2;
       ycenter+=stepY;
       ycenter2+=stepY2;
       int xd=(xcenter2-xcenter)>>2;
       int yd=(ycenter2-ycenter)>>2;
       int x0=xcenter;
       int y0=ycenter;
       if (shifted) {x0+=xd;y0+=yd;}
       // Coordinates are in 1/32 texel units: x0>>5 gives the column and y0&992 gives row times
       // 32, and both wrap at 32, so the texture repeats as tiles.
       output[q]=input[(((x0>>5)&31)|(y0&992))];
       x0+=xd;y0+=yd;
       q+=2;
       output[q]=input[(((x0>>5)&31)|(y0&992))];
       x0+=xd;y0+=yd;
       q+=2;
       output[q]=input[(((x0>>5)&31)|(y0&992))];
       x0+=xd;y0+=yd;
       q+=2;
       output[q]=input[(((x0>>5)&31)|(y0&992))];
       q+=250;
      }
      topX=botX;
      topY=botY;
      topX2=botX2;
      topY2=botY2;
     }
    }
 }
 public static void renderScene() {

    int f5,f6;
    // f5 ramps from 0 to 256 between gameTime 2000 and 6096. f6 reaches 256 at gameTime 35768 and
    // blends the flat grid into the curved tunnel.
    f5=(gameTime-2000)>>4;
    if (f5<0) f5=0; if (f5>256) f5=256;
    f6=(gameTime-3000)>>7;
    if (f6>256) f6=256;
    int s6=(gameTime*9)>>7; // curve drift
    int x=((gameTime*7)>>7)+563; // depth drift
    for (int i=0;i<17;i++) {
    int vx=sinTable[(s6+(i<<4))%360];
    x-=i;int xg=i-8;
    for (int j=0;j<17;j++) {
     // tunnel curve
     int v=((vx+sinTable[(x+(j<<4))%360])>>9)+512;
     // The sum of two table values, shifted by 9, lies between -256 and 256, so v starts at 256 to
     // 768 and ends at 64 to 576 after squaring. Times xi, at most 8 either way, this stays within
     // a short.
     v=(v*v)>>10;
     int xi=j-8;
     short fx=(short)(xi*v);
     short fy=(short)(xg*v);

     // Mixes the tunnel coordinate fx with the flat grid xi*f5 in the ratio f6 to 256-f6.
     int v2=(fx*f6+xi*f5*(256-f6)>>8);
     if (cheat) v2+=16*128;
     else
     {
      // Folds the coordinate into a triangle wave from 0 to 4095, so the texture is mirrored
      // instead of cut at each repeat.
      v2=(v2&8191)-4095;
      if (v2<0) v2=-v2;
     }
     xMap[j][i]=(short)(v2);
     yMap[j][i]=(short)((fy*f6+xg*f5*(256-f6)>>8)+2048);
    }
    }
    int nativeFormat=g2b.getNativePixelFormat();
    renderTexture(textureBuffer,pixelBuffer);
    // Writes the whole 128 by 128 buffer, including the quarters this frame did not refresh, which
    // keep the previous frames' pixels.
    g2b.drawPixels(pixelBuffer,false,0,128,0,0,128,128,0,nativeFormat);
 }
 public static void drawLogo(Graphics g) {
    g4=g;
    g2b=DirectUtils.getDirectGraphics(g4);
    // The first call after construction or releaseBuffers restarts timing and builds the texture
    // from whatever it drew into the corner.
    if (pixelBuffer==null)
    {
    resetState();
    xMap=new short[17][17];
    yMap=new short[17][17];
    pixelBuffer=new short[128*128];
    textureBuffer=new short[32*32];
    if (cheat)
    {
     logoImage=midlet.loadImage("f3");
     g4.drawImage(logoImage,0,-16,0);
     drawOutlinedText(0xFF0000,"XYZ",16,6);
     drawOutlinedText(0x555555,"to",16,23);
     drawOutlinedText(0x777777,"rivals",17,15);
     drawOutlinedText(0x777777,"lamers",16,29);
    }
    else
    {
     logoImage=midlet.loadImage("logo");
     g4.drawImage(logoImage,-44,-28,0);
     playSound(0);
    }
    // A semi-transparent fill over the drawn image tints it; the 32 by 32 corner is then read back
    // as the tunnel texture.
    g2b.setARGBColor(0x7FD3AA82);
    g4.fillRect(0,0,32,32);
    g2b.getPixels(textureBuffer,0,32,0,0,32,32,g2b.getNativePixelFormat());
    // The cheat branch drew a different image, so the logo is reloaded for the slide-in below.
    logoImage=midlet.loadImage("logo");
    }

    updateTiming();
    if (gameTime<0) gameTime=0;
    if (gameTime<2000)
    {
     // fade from white to the tunnel colour
     int fade=(gameTime-1000)*255/1000;
     if (fade>0)
     {
      int inverse=(256-fade)*255;
      // Blends white into the tunnel colour channel by channel: fade 0 gives 0xFFFFFF, and fade
      // 255 gives 0xAA7733.
      g4.setColor((inverse+fade*51>>8)+(inverse+fade*119&0xff00)+(inverse+fade*170<<8&0xff0000));
     }
     else g4.setColor(0xFFFFFF);
     g4.fillRect(0,0,128,128);
    }
    else renderScene();

    // render logo text
    int logo=(9500-gameTime)>>4;
    int logo2;
    // Cubic ease-in: the logo slides in from the right and reaches the centre at gameTime=9500. For
    // example, at gameTime=8700 logo=50, so the offset is 125000>>13 = 15 px.
    if (logo>0) logo2=(logo*logo*logo)>>13; else logo2=0;
    logo=64-(logoImage.getWidth()>>1)+logo2;
    if (cheat) logo=128;
    if (logo<128) g4.drawImage(logoImage,logo,64-(logoImage.getHeight()>>1),0);
 }

 private static void resetEnemies()
 {
  spawnCount=0;
  // A distance larger than any screen position, so the first updateEnemies with autoSpawn on
  // spawns at once.
  spawnDistance=999;
  enemies=new Attack[10];
  for (int i=0;i<10;i++)
  {
   enemies[i]=new Attack();
   enemies[i].startTime=0;
   enemies[i].posX=0;
   enemies[i].active=false;
   enemies[i].lowered=false;
   // nextInt()%2 can be -1, 0 or 1; only even values give 0, so about half the attacks come low.
   if ((random.nextInt()%2)==0) enemies[i].lowered=true;
  }
 }
 public static void spawnEnemy(int offset)
 {
  // A distance in pixels (0..64): updateEnemies spawns once the farthest enemy comes this close.
  spawnDistance=64-(random.nextInt()&63);
  int slot=spawnCount%10;
  enemies[slot].active=true;
  enemies[slot].startTime=gameTime;
  enemies[slot].offset=offset;
  enemies[slot].posX=enemies[slot].offset;
  spawnCount++;
 }
 private static void updateEnemies()
 {
  int farthest=0;
  for (int i=0;i<10;i++)
  {
   if (!enemies[i].active) continue;
   // The attack waits at its spawn point for the first 640 ms (the +20 cancels 20 steps), then
   // moves left 1 px every 32 ms. For example, 1280 ms after spawning it is 20 px left of offset.
   int posX=enemies[i].offset-((gameTime-enemies[i].startTime)>>5)+20;
   if (posX>enemies[i].offset) posX=enemies[i].offset;
   enemies[i].posX=posX;
   // Off the left edge by more than 30 px on screen: the slot is freed and the dodge is paid.
   if (enemies[i].posX < -offsetX-30)
   {
    enemies[i].active=false;
    if (dodgeBonus>0) {score+=dodgeBonus;dodgeBonus--;}
   }
   if (enemies[i].posX+offsetX>farthest)
    farthest=enemies[i].posX+offsetX;
  }
  // New attacks start at screen x 150, beyond the 128-pixel right edge, once the rightmost one has
  // come within spawnDistance.
  if (autoSpawn)
  if (farthest<=spawnDistance)
   spawnEnemy(150-offsetX);
 }
 private static void drawEnemies()
 {
  for (int i=0;i<10;i++)
  {
   if (!enemies[i].active) continue;
   // Alternates between images[0] and images[1] every 256 ms.
   int frame= (gameTime-enemies[i].startTime) >>8;
   int pos=70;
   if (enemies[i].lowered) pos=50;
   g4.drawImage(images[frame&1],enemies[i].posX+offsetX,pos+offsetY,0);
  }
 }
 public static boolean checkHit(int playerX,int h,int type)
 {
  // Attacks advance here as well, once per paint, because paint calls this after updateCamera.
  updateEnemies();
  for (int i=0;i<10;i++)
  {
   if (!enemies[i].active) continue;
   // A high attack only hits while the player is below height 20; a low one hits in every state
   // kind except 4.
   if (!((!enemies[i].lowered&&h<20)||(enemies[i].lowered&&type != 4))) continue;
   int distance=playerX-enemies[i].posX;
   if (distance<0) distance=-distance;
   // Only the first attack within 10 px counts, and it is removed, so one call deals at most one
   // hit.
   if (distance<10)
   {
      enemies[i].active=false;
      return true;
   }
  }
  return false;
 }
 public static void stopSounds()
 {
  if (sounds!=null)
   for (int i=0;i<sounds.length;i++)
   {
    try { sounds[i].stop(); } catch (Exception e){}
   }
 }
 public static void playSound(int index)
 {
  // Sound stays off unless option 0 is 1; every call, including the lazy load below, is skipped
  // then.
  if (midlet.options[0] != 1) return;
  try {if (sounds==null)
  {
   // All 23 clips are read in sequence on first use, each sized by soundSizes; any exception
   // leaves the call silent.
   InputStream is2=font.getClass().getResourceAsStream("/s");
   sounds=new Sound[23];
   for (int i=0;i<23;i++)
   {
    byte[] array=new byte[soundSizes[i]];
    is2.read(array);
    sounds[i]=new Sound(array,1);
   }
   is2.close();
  }
  int loopCount=1;
  // Index 0 is passed loop count 0, which the Nokia Sound API treats as repeating continuously;
  // all others play once.
  if (index==0) loopCount=0;
  sounds[index].play(loopCount);}
  catch (Exception e){}
 }
 public void startLevel()
 {
  if (lvl==1)
  {
   extraLifeGiven=false;
   // Marked as given, so the first level never pays the perfection bonus.
   perfectBonusGiven=true;
  }
  else
  {
  // Saves level, score, lives, extra-life flag and mode so startGame with menu state 5 can resume
  // from this level.
  midlet.options[3]=lvl;
  midlet.options[4]=score;
  midlet.options[5]=lives;
  midlet.options[6]=0;
  if (extraLifeGiven) midlet.options[6]=1;
  midlet.options[7]=gameMode;
  midlet.saveOptions();
  perfectBonusGiven=false;
  }
  messageType=3;
  if (gameMode==3)
  {
   currentLayer=layers[2];
   currentLayer.enter();
   currentLayer.changed=true;
   currentLayer.tag=0;
   // Battle mode has no script: level 7 and up only switch the layer tag.
   if (lvl>6)
    currentLayer.tag=1;
   player.resetAt(0,0,1);
   spawnOpponent(2,lvl);
   title="Battle against";
   subtitle="Kan "+lvl+".dan";
  }
  else
  {
   try {
    InputStream stream=getClass().getResourceAsStream("/l");
    // skip the scripts of earlier levels, each ends with 254,129
    for (int i=1;i<lvl;i++) 
     while (true)
      if (stream.read()==254)
       if (stream.read()==129)
        break;
    // Copies the chosen script, including its 254, 129 terminator, into scriptData from index 0.
    scriptPos=0;
    while (true)
    {
     int x=stream.read();
     scriptData[scriptPos++]=(byte)x;
     if (x==254)
     {
      x=stream.read();
      scriptData[scriptPos++]=(byte)x;
      if (x==129)
      {
       stream.close();
       break;
      }
     }
    }
   }
   catch (Exception e){}
   if (opponent!=null) opponent.unload();
   opponent=null;
   if (currentLayer != null) currentLayer.unload();
   // Header bytes: 0 picks the layer (0 grass, 1 city, 2 gradient), 1 is the player start shifted
   // by 6, 2 set to 1 mirrors, and 3 is the layer tag.
   currentLayer=layers[scriptData[0]];
   currentLayer.enter();
   if (scriptData[2]==1)
    currentLayer.changed=true;
   currentLayer.tag=scriptData[3];
   player.resetAt(scriptData[1]<<6,0,1);
   // Commands begin after the four header bytes.
   scriptPos=4;
   title=null; subtitle=null;
  }
  for (int i=0;i<5;i++) messageStr[i]=null;
  resetEnemies();
  // Runs after resetEnemies, so gameTime restarts at 0 and the attacks' startTime of 0 matches it.
  resetState();
  player.health=player.maxHealth;
  autoSpawn=false;
 }

 public static int readInt()
 {
  // Combines the four bytes at scriptPos, most significant first, and moves scriptPos past them.
  int tmp=(scriptData[scriptPos]<<24)+(scriptData[scriptPos+1]<<16)+(scriptData[scriptPos+2]<<8)+(scriptData[scriptPos+3]);
  scriptPos+=4;
  return tmp;
 }
 public static String readString()
 {
  int c;
  StringBuffer buf=new StringBuffer();
  // Each byte up to a zero becomes one char; the zero is skipped so scriptPos points past the
  // string.
  while ((c=scriptData[scriptPos])!=0)
  {
   buf.append((char)c);
   scriptPos++;
  }
  scriptPos++;
  return buf.toString();
 }

 public void spawnOpponent(int i,int lvl)
 {
  switch (i)
  {
  case 2: opponent=new Enemy(); playSound(4); break;
  case 0: opponent=new Player(); playSound(6); break;
  case 1: opponent=new WaterPlatform(); dodgeBonus=20; break;
  }
  // The new opponent starts 110 px to the right of the player.
  opponent.resetAt((player.posX>>8)+110,0,lvl);
 }

 public void runScript()
 {
  if (gameMode==3)
  {
   if (opponent!=null)
   if (timeSinceDefeat(opponent)<4000) return;
  // Rewards progress plus remaining health. For example, finishing level 3 with 50 of 100 health
  // gives 2000+500 = 2500, kept only if higher than the score so far.
  int score2=(lvl-1)*1000+(player.health*1000)/player.maxHealth;
  if (score2>score) score=score2;
  lvl++;
  if (lvl>10) // no more levels?
  {
   if (gameMode==3) setState(2);
   return;
  }
  startLevel();
  return;
  }
  int playerX=player.posX>>14;// pixel position
  // Bytes that match no case are skipped one at a time. Every known command consumes its bytes and
  // returns, so each frame runs at most one command.
  while (true)
  {
   byte p1=scriptData[scriptPos+1]; // parm 1
   switch (scriptData[scriptPos])
   {
   case 5: // wait for opponent and movement
    // Waits until any opponent has been defeated for at least 1000 ms (-1 counts as not yet), then
    // until playerX reaches p1.
    if (opponent!=null)
     if (timeSinceDefeat(opponent)<1000) return;
    if (playerX<p1) return;
    scriptPos+=2;
    return;
   case 6: // wait for opponent
    if (opponent!=null)
     if (timeSinceDefeat(opponent)<1000) return;
    scriptPos++;
    return;
   case 7: // level finished
    // Waits until the player dismisses the open message box. Each bonus opens its own box and
    // returns, so the bonuses come on separate calls.
    if (messageStr[0]!=null) return;
    if ((!perfectBonusGiven)&&(player.health==player.maxHealth)) // bonus
    {
     score+=1000;
     perfectBonusGiven=true;
     titleColor=0xFFFFFF;
     bodyColor=0xD3AA82;
     messageStr[0]="Perfection Bonus!";
     messageStr[1]="";
     messageStr[2]="1000";
     messageStr[3]="points achieved";
     messageStr[4]="";
     messageMinFrame=frameCount+3;
     title=null;
     playSound(2);
     return;
    }
    if ((!extraLifeGiven)&&(score>=10000)) // bonus
    {
     lives++;
     extraLifeGiven=true;
     titleColor=0xFFFFFF;
     bodyColor=0xD3AA82;
     messageStr[0]="10000 points!";
     messageStr[1]="";
     messageStr[2]="Your bravery is";
     messageStr[3]="rewarded with";
     messageStr[4]="an extra life!";
     messageMinFrame=frameCount+3;
     title=null;
     playSound(2);
     return;
    }
    lvl++;
    // For example, finishing level 4 makes lvl 5 and adds 625. Finishing level 1 (lvl 2) sets
    // score to 0.
    score+=lvl*lvl*25;
    if (lvl<=2) score=0;
    if (lvl>9) // last level finished
    {
     // Pays 3000 per remaining life, counting one more than lives.
     score+=(lives+1)*3000;
     setState(3);
     playSound(0);
    }
    else
    {
    startLevel();
    runScript();
    }
    return;
   case 0x000D: // player heal
    // Restores p1 percent of the missing health. For example, maxHealth=100, health=40, p1=50
    // gives 70.
    player.health+=((player.maxHealth-player.health)*p1)/100;
    scriptPos+=2; // skip 2 parms
    return;
   case 0x000E: // move enemies automatically
    if (p1==1)
    {
     autoSpawn=true;
     dodgeBonus=20;
    }
    else
     autoSpawn=false;
    scriptPos+=2;
    return;
   case 0x0003: // mirror
    if (p1==1)
     currentLayer.changed=true;
    else
     currentLayer.changed=false;
    scriptPos+=2;
    return;
   case 0x0008: // play sound
    playSound(p1);
    scriptPos+=2;
    return;
   case 0x000A: // message
    // Layout: opcode, message type, then title and subtitle, each ending in a zero byte.
    // messageTime lets drawFrame show the speaker's head for 4000 ms.
    scriptPos+=2;
    messageType=p1;
    title=readString();
    subtitle=readString();
    messageTime=gameTime;
    return;
   case 0x000B: // summon opponent
    opponent=null;
    System.gc();
    // Layout: opcode, opponent type plus 1, level.
    spawnOpponent(p1-1,
     scriptData[scriptPos+2]);
    scriptPos+=3;
    return;
   case 0x0009: // message 2
    // Layout: opcode, title and body colours as four-byte ints, then five zero-terminated strings.
    // A non-null messageStr[0] pauses play in paint until dismissed.
    scriptPos++;
    titleColor=readInt();
    bodyColor=readInt();
    for (int i=0;i<5;i++)
     messageStr[i]=readString();
    messageMinFrame=frameCount+3;
    title=null;
    return;
   default:
    scriptPos++;
    break;
   }
  }
 }
 public static boolean submitScore(int tableId,int score)
 {
  if (scoreTableId != tableId)
  {
   loadScores(tableId);
  }
  scoreTableId=tableId;
  // Only a score above the lowest entry enters the table.
  if (score>scores[9])
  {
   int i;
   String name=midlet.promptText("Master of Damage! Your name?");
   if (name.equals("mfx")) cheat=true;
   if (name.equals("redrum")) secretMode=true;
   scores[9]=score;
   playerNames[9]=name;
   // The new entry starts in the last slot and moves up past every lower score. An equal score
   // already there stays above it. For example, 400 against 500 at index 8 stops at once, giving
   // rank 9.
   for (i=8;i>=0;i--)
   {
      if (scores[i]>=score) break;
      scores[i+1]=scores[i];
      playerNames[i+1]=playerNames[i];
      scores[i]=score;
      playerNames[i]=name;
   }
   newScoreRank=i+1;
   saveScores();
   return true;
  }
  return false;
 }

 public static void resetScores(int tableId)
 {
  boolean save=true;
  // A negative id fills the defaults without saving; loadScores uses this before reading the
  // record.
  if (tableId<0){
   tableId=-tableId;
   save=false;
  }
  scoreTableId=tableId;
  for (int i=0;i<10;i++)
  {
   playerNames[i]="Ronin";
   // Descending defaults: index 0 gets (10+100)*50 = 5500, and index 9 gets (1+1)*50 = 100.
   scores[i]=(10-i+(10-i)*(10-i))*50;
  }
  if (save) saveScores();
 }
 public static String[] getScoreLines(int tableId)
 {
  if (scoreTableId != tableId)
  {
   loadScores(tableId);
  }
  for (int i=0;i<10;i++)
  scoreStr[i]=""+(i+1)+": "+playerNames[i]+" "+scores[i];
  return scoreStr;
 }

 public static void loadScores(int tableId)
 {
  // On any exception, such as no stored record, the defaults stay. A read failing midway keeps
  // only the entries read before it.
  resetScores(-tableId);
  try {
  ByteArrayInputStream bais=
   new ByteArrayInputStream(midlet.loadRecord("S"+tableId));
  DataInputStream dis=new DataInputStream(bais);
  for (int i=0;i<10;i++)
  {
   playerNames[i]=dis.readUTF();
   scores[i]=dis.readInt();
  }
  } catch (Exception e){}
 }
 public static void saveScores()
 {
  // Cleared while the record is written and set again afterwards.
  saved=false;
  try {
  ByteArrayOutputStream baos=new ByteArrayOutputStream();
  DataOutputStream dos=new DataOutputStream(baos);
  for (int i=0;i<10;i++)
  {
   dos.writeUTF(playerNames[i]);
   dos.writeInt(scores[i]);
  }
  midlet.saveRecord("S"+scoreTableId,baos.toByteArray());
  } catch (Exception e){}
  saved=true;
 }
 public SamuraiCanvas(GameCanvas midlet)
 {
  SamuraiCanvas.midlet=midlet;
  clearKeys();
  resetState();
  random=new Random(System.currentTimeMillis());
  // Indices match the layer byte in the script header; battle mode uses index 2.
  layers[2]=new GradientBackdrop();
  layers[1]=new CityBackdrop();
  layers[0]=new GrassBackdrop();
  player=new Hero();
 }
 public void onIdle()
 {
 }
 
 private static void clearKeys() {
  for (int i=0;i<256;i++)
   key[i]=false;
 }
 protected void keyReleased(int keyCode){
  if (!loaded) return;
  if (!runMode) return;
  // Keys are ignored while an overlay or message box is up, so key stays as it was.
  if (overlayImage!=null) return;
  if (messageStr[0]!=null) return;
  key[keyCode+20]=false;
  switch(keyCode) {
		case KEY_NUM6: case -4:
		case KEY_NUM4: case -3:
		case KEY_NUM8: case -2:
		case KEY_NUM5:
		 // check key repeat events
		 player.tryStateChange(gameTime);
		break;
  }
 }

 protected void keyPressed(int keyCode){
	// On an overlay or the cheat logo screen, any key ends the current showBlocking loop.
	if ((overlayImage!=null)||cheat) {runMode=false; return;}
	if (!loaded) return;
  if (!runMode) return;
  if (messageStr[0]!=null)
  {
   // messageMinFrame is three frames after the box opens, so a key pressed as it opens does not
   // dismiss it.
   if (frameCount<messageMinFrame) return;
   for (int i=0;i<5;i++) messageStr[i]=null;
   return;
  }
  // cheat
  if (keyCode==KEY_NUM0)
  {
   cheatPresses++;
   return;
  }
  // Indexes as key does, so negative codes become small positive indices.
  int keyCodeIndex=keyCode+20;
  key[keyCodeIndex]=true;
  switch(keyCode) {
		case KEY_NUM2: case -1:
		 if (!player.moveOrQueue(player.punchState,gameTime,0,keyCodeIndex)) break;
		 playSound(11);
		break;
		case KEY_NUM8: case -2:
		 player.moveOrQueue(player.fallState,gameTime,0,keyCodeIndex);
		break;
		case KEY_NUM6: case -4:
		 player.moveOrQueue(player.dashState,gameTime,1,keyCodeIndex);
		break;
		case KEY_NUM4: case -3:
		 player.moveOrQueue(player.dashState,gameTime,-1,keyCodeIndex);
		break;
		case KEY_NUM5:
		 // pressing 0 five times and then 5 skips the level
		 if (cheatPresses==5)
		 {
		  lvl++;
		  // Past the last level the session ends with screenState 0, so startGame shows no end
		  // screen.
		  if ((lvl>9&&gameMode!=3)||(lvl>10&&gameMode==3))
		  {
		   setState(0);
		   return;
		  }
		  startLevel();
		  runScript();
		 }
		 cheatPresses=0;
		 player.moveOrQueue(player.stunState,gameTime,0,keyCodeIndex);
		break;
		case KEY_STAR: case KEY_NUM7:
		 if (!player.moveOrQueue(player.flinchState,gameTime,1,keyCodeIndex)) break;
		 playSound(14);
		break;
		case KEY_POUND: case KEY_NUM9:
		 if (!player.moveOrQueue(player.crouchState,gameTime,1,keyCodeIndex)) break;
		 playSound(12);
		break;
		case KEY_NUM3:
		 if (!player.moveOrQueue(player.punchState,gameTime,1,keyCodeIndex)) break;
		 playSound(11);
		break;
		case KEY_NUM1:
		 if (!player.moveOrQueue(player.punchState,gameTime,-1,keyCodeIndex)) break;
		 playSound(11);
		break;
		case -7: case -6:
		 // hud=false makes the next frame redraw the whole HUD over whatever the pause screen
		 // left.
		 midlet.showPauseScreen(Hero.frames[frameCount%16]);
		 hud=false;
		break;
		default:
		break;
  }
 }
 private static void drawSprites()
 {
  // Bodies first, opponent under the player, then both overlays above the bodies.
  if (opponent!=null)
  opponent.drawFighter(g4,offsetX,offsetY,currentLayer);
  player.drawFighter(g4,offsetX,offsetY,currentLayer);

  player.drawOverlay(g4,player.drawOffsetX+offsetX,player.drawOffsetY+offsetY+94,gameTime,player.flipped);// drawn on top
  if (opponent!=null)
  opponent.drawOverlay(g4,opponent.drawOffsetX+offsetX,opponent.drawOffsetY+offsetY+94,gameTime,opponent.flipped);
 }

 private static void drawBar(int x,int p,int r,boolean right)
 {
  int y=19,h=6,w=50;
  // Scales health to at most 50 px. For example, 30 of 100 health gives 15 px, and a result under
  // 1 draws nothing.
  int len=p*w/r;
  int x2=x;
  if (len<1) return;
  if (len>w) len=w;
  // The opponent's bar is anchored to its right end and shrinks toward it.
  if (right) x2=x+w-len;

  g4.setColor(0xE10000);
  g4.fillRect(x2,y ,len,h-1);
  g4.setColor(0xffffff);
  g4.fillRect(x2,y+1,len,1);
  g4.setColor(0x700000);
  g4.fillRect(x2,y+5,len,1);
 }
 private static void drawHud()
 {
  // The upper HUD is redrawn only when health, lives or score changed or a full redraw is due, to
  // save drawing time each frame.
  if ((!hud)
  ||(lastPlayerHealth!=player.health)
  ||((opponent!=null)&&(opponent.health!=lastOpponentHealth))
  ||(lastScore != score)||(lastLives != lives))
  {
  lastPlayerHealth=player.health;
  lastLives=lives;
  lastScore=score;
  // draw health bars
  g2b.drawImage( images[2],0,0,0,DirectGraphics.FLIP_HORIZONTAL);
  g4.drawImage( images[2],6+48,0,0);
  player.drawBody(g4,0);
  drawBar(1,lastPlayerHealth,
    player.maxHealth,false);
  if (opponent!=null)
  {
   opponent.drawBody(g4,0);
   lastOpponentHealth=opponent.health;
   drawBar(128-51,lastOpponentHealth,opponent.maxHealth,true);
  }
  // draw lives
  for (int i=0;i<lives;i++)
   g4.drawImage( images[3],26+i*8,12,0);
  // draw score
  drawOutlinedText(0xD3AA82,""+score,40,8);
  }
  // title is compared by reference, so each new string from the script counts as a change.
  if ((!hud)||(lastTitle!=title)
  ||(messageStr[0]!=null))
  {
   hud=true;
   g4.setColor(0x322521);
   g4.fillRect(0,107,128,21);
   // After the minimum frame, every other frame shows the prompt instead of the title, which makes
   // it blink. lastTitle keeps its old value on those frames.
   if ((messageStr[0]!=null)&&(frameCount &1)==0&&(frameCount>messageMinFrame))
   {
    drawOutlinedText(0xff0000,"[Press any key]",63,119);
   }
   else
   {
   lastTitle=title;
   if (title!=null)
   {
    int c=0xffffff;
    if ((messageType==1)||(messageType==3)) c=0xD3AA82;
    if (messageType==2) c=0xff0000;
    drawOutlinedText(c,title,63,114);
    if (subtitle!=null) drawOutlinedText(c,subtitle,63,124);
   }
   }
  }
  // draw border
  g4.setColor(0xBB8E62);
  g4.fillRect(0,106,128,1);
 }
 public static void drawOutlinedText(int color,String text,int x2,int y2)
 {
  g4.setFont(font);
  // outline
  g4.setColor(0);
  int anchor=Graphics.HCENTER|Graphics.BASELINE;
  // For i 0 to 4 the x offsets are -1, 1, 0, 0, 0 and the y offsets are 0, 0, -1, 1, 0: four black
  // copies left, right, above and below, then the coloured text in the centre.
  byte[] offsets={-1,1,0,0,0,-1,1,0};
  for (int i=0;i<5;i++)
  {
   if (i==4) g4.setColor(color);
   g4.drawString(text,x2+offsets[i],y2+offsets[3+i],anchor);
  }
 }
 private static int timeSinceDefeat(Fighter f)
 {
  if (f==null) return -1;
  // Returns milliseconds since the fighter entered state kind 11, or -1. state.startTime holds the
  // entry time.
  if (f.state.kind != 11) return -1;
  return gameTime-f.state.startTime;
 }
 public static void drawFade(int color,int fade)
 {
  if (fade>0)
  {
   if (fade>255) fade=255;
   // The fade value becomes the alpha byte of the colour, after being clamped to 255; values of 0
   // or less draw nothing.
   g2b.setARGBColor(color+(fade<<24));
   // Covers only the play area between the top HUD (rows 0 to 25) and the status bar from row 106.
   g4.fillRect(0,26,128,80);
  }
 }
 public static void drawFrame(int howBlack)
 {
  drawHud();
  g4.setClip(0,26,128,80);
  currentLayer.paintLayer(g4);
  currentLayer.paintOverlay(g4);
  if ((player.isGrounded())
  &&(howBlack <= 0))
  {
   // Shift binds after the subtraction, so the alpha is (255 - elapsed/2)>>1. For example, 100 ms
   // after landing gives 102, and it reaches 0 after 510 ms.
   drawFade(0xff0000,255-
    (gameTime-player.state.startTime)/2
    >>1);
  }
  drawSprites();

  // Clip is set again because drawSprites may have changed it.
  g4.setClip(0,26,128,80);
  currentLayer.paintSprites(g4);
  drawEnemies();

  drawFade(0xffffff,howBlack);

  // draw big heads for messages
  if (messageTime+4000>gameTime)
  {
   if (messageType == 1)
    player.drawBody(g4,89);
   if ((messageType == 2)&&(opponent!=null))
    opponent.drawBody(g4,89);
  }
 }
 public void loseLife()
 {
  // Battle mode keeps the lives of 0 that startGame set, so it never reaches the game-over branch;
  // it drops back one level instead.
  if (gameMode!=3) lives--;
  else if (lvl>1) lvl--; 
  if (lives<0)
  {
  playSound(3);
  setState(1);
  }
  else
  startLevel();
 }
 private void updateCamera()
 {
  // The screen follows the player, keeping them 15 px from the left edge.
  offsetY=player.posY*3>>10; // y axis
  offsetX=15-(player.posX>>8);
  // 3840 matches 15 px in 1/256 units, so this is zero when offsetX is 15.
  fineOffsetX=3840-player.posX;
  if (opponent!=null)
  if (opponent.reach==7680)
  {
   // shake the screen
   if (opponent.state.type == 2)
    offsetY-=random.nextInt()%3;
  }
 }
 private void drawLines(String[] lines,int y)
 {
  for (int i=0;i<lines.length;i++)
   drawOutlinedText(0x8E7754,lines[i],63,y+i*9);
 }

 public synchronized void paint(Graphics _g)
 {
  g4=_g;
  g2b=DirectUtils.getDirectGraphics(g4);
  if (overlayImage!=null)
  {
   g4.drawImage(overlayImage,0,0,0);
   if (screenState==1)
   {
   g4.drawImage(Hero.frames[15],8,20,0);
   g4.drawImage(Hero.frames[15],94,20,0);
   drawLines(defeatLines,50);
   }
   if (screenState==2)
   {
   g4.drawImage(Hero.frames[9],8,18,0);
   g2b.drawImage(Hero.frames[9],71,18,0,DirectGraphics.FLIP_HORIZONTAL);
   drawLines(congratsLines,55);
   }
   if (screenState==3)
   {
   g4.drawImage(Hero.frames[4],3,17,0);
   g2b.drawImage(Hero.frames[4],95,17,0,DirectGraphics.FLIP_HORIZONTAL);
   drawLines(victoryLines,26);
   }
   if (screenState==4)
   {
    drawLines(introLines,21);
   }
   return;
  }
  if (cheat)
  {
   drawLogo(_g);
   return;
  }
  // Nothing is drawn until startGame has loaded images and entered showBlocking.
  if ((!loaded)||(!runMode)) return;
  if (messageStr[0]!=null)
  {
   // Game time is not advanced while a message is open. When play resumes, updateTiming's drift
   // check moves startMillis so the pause causes no time jump.
   frameCount++;
   updateCamera();
   drawFrame(0);
   g4.setClip(0, 0,128,128);
   g2b.setARGBColor(0xA0322521);
   g4.fillRect(10,31,109,69);
   g4.setColor(0);
   g4.drawRect(9,30,110,70);
   for (int i=0;i<5;i++)
    if (messageStr[i]!=null)
    {
     int c=titleColor;
     if (i>1) c=bodyColor;
     drawOutlinedText(c,messageStr[i],63,42+i*13);
    }
   return;
  }
  updateTiming();
  int opponentDefeatTime=timeSinceDefeat(opponent);
  if (opponentDefeatTime==-1) opponentScored=false;
  if ((opponentDefeatTime>0)&&(!opponentScored)&&(opponent!=null))
  {
   // Add points for defeating opponent
   score+=100*(opponent.stage+1);
   if (gameMode==3)
    {messageType=0;title="Exit to main menu to";subtitle="save score and quit.";}
   opponentScored=true;
  }
  // Six seconds after defeat the opponent is dropped, and the HUD is redrawn without its bar.
  if (opponentDefeatTime>6000) 
  {
   opponent.unload();
   opponent=null;
   hud=false;
  }
  int x=timeSinceDefeat(player);
  // About 5 s after the player's defeat a life is lost. If that ended the game, setState cleared
  // runMode and this frame stops here.
  if (x>5096) // lose a life
  {
   loseLife();
   if (!runMode) return;
   x=0;
  }
  else if (x!=-1)
  {
   x-=1000;
   // Becomes the white fade: it starts 1000 ms after defeat and reaches 255 near 5080 ms. For
   // example, 3000 ms gives 125.
   x>>=4;
  }
  runScript();
  player.update(gameTime,frameDelta,opponent);
  if (opponent!=null)
   opponent.update(gameTime,frameDelta,player);
  updateCamera();

  // Runs after updateCamera because the attacks' screen test uses offsetX.
  if (checkHit(player.posX>>8,player.posY>>8,
    player.state.kind))
  player.applyDamage(6,gameTime,2560);
  drawFrame(x);
 }
 private static void updateTiming()
 {
  frameCount++;
  // keep the backlight on every 30 frames
  if ((frameCount % 30) ==0 )
  {
   midlet.flashBacklight();
  }
  // update timing
  frameTime=(int)
   System.currentTimeMillis()-startMillis;
  lastGameTime=gameTime; // store old game time
  int drift=frameTime-lastGameTime;
  // A gap over a second, such as a pause or an open message, moves startMillis so game time
  // carries on from where it stopped instead of jumping.
  if ((drift<-1000)||
   (drift>1000))
  {
   startMillis+=drift;
   frameTime=(int)
    System.currentTimeMillis()-startMillis;
   hud=false;
  }
  // shift samples down
  for (int i=0;i<9;i++)
   frameTimes[i]=frameTimes[i+1];
  frameTimes[9]=frameTime;
  if (sampleCount<10) sampleCount++;
  // average
  averageDelta=(frameTime-
   frameTimes[10-sampleCount])/sampleCount;
  gameTime+=averageDelta;
  // Then pulls game time a tenth of the way toward the clock. For example, gameTime 1050 and
  // frameTime 1100 give 1055.
  gameTime+=(frameTime-gameTime)/10;
  frameDelta=gameTime-lastGameTime;
  if (averageDelta>0) fps=1000/averageDelta;
 }
 private static void resetState()
 {
  clearKeys();
  hud=false;
  // sampleCount 0 restarts the averaging, so the first frames divide by 1, 2 and so on.
  frameCount=frameTime=lastGameTime=frameDelta=sampleCount=0;
  startMillis=(int)
   System.currentTimeMillis();
  gameTime=0;

  for (int i=0;i<10;i++) frameTimes[i]=0;
 }
 public static void showBlocking()
 {
    runMode=true;
    // Repaints until setState or a key on an overlay or the mfx screen clears runMode. The caller
    // blocks here for the whole screen.
    while (true)
    {
     try
     {
      if (!(runMode)) break;
      midlet.repaint();
      midlet.serviceRepaints();
      Thread.yield();
     }catch (Exception e){}
    }
 }
 public int startGame(int menuState)
 {
  stopSounds();
  lvl=1;
  score=0;
  extraLifeGiven=false;
  gameMode=menuState;
  // Menu state 4 is battle mode starting at level 5, and 5 resumes the progress startLevel saved.
  if (gameMode==4)
  {
   gameMode=3;
   lvl=5;
  }
  else if (gameMode==5)
  {
   lvl=midlet.options[3];
   score=midlet.options[4];
   lives=midlet.options[5];
   if (midlet.options[6]==1)
    extraLifeGiven=true;
   else
    extraLifeGiven=false;
   gameMode=midlet.options[7];
  }
  else if (gameMode<3)
  {
   lives=3;
   // Menu state 2 starts the story at level 2; states 0 to 2 show the intro over image m first.
   if (gameMode==2) lvl++;
   screenState=4;
   overlayImage=midlet.loadImage("m");
   showBlocking();
   screenState=-1;
   overlayImage=null;
  }
  else lives=0;
  
  System.gc();
  
  if (!loaded)
  {
   if (images==null) images=new Image[4];
   for (int i=0;i<4;i++)
    images[i]=
    midlet.loadImage("b"+i);
   loaded=true;
  }
  
  startLevel();
  // Timing is reset again after startLevel, so play time starts when the loop begins.
  resetState();
  showBlocking();
  for (int i=0;i<4;i++)
   images[i]=null;
  images=null; loaded=false;
  opponent=null;
  currentLayer=null;
  for (int i=0;i<3;i++)
   layers[i].unload();
  // A non-zero state shows the defeat, victory or congratulations screen; clearing option 3 then
  // removes the saved resume level.
  if (screenState!=0)
  {
   System.gc();
   overlayImage=midlet.loadImage("m");
   showBlocking();
   midlet.options[3]=0;
   midlet.saveOptions();
  }
  player.unload();
  overlayImage=null;
  System.gc();

  int ret=1;
  // ret is first the table id and later the return value: 0 means no new high score.
  if (gameMode==3) ret=2; // battle mode
  if (!submitScore(ret,score)) ret=0; // no new high score
  
  if (cheat)
  {
   // After a name that turns on cheat, the logo screen runs until a key, and then its buffers are
   // freed.
   showBlocking();
   releaseBuffers();
   cheat=false;
  }
  return ret;
 }

 /**
  * Shares paint's lock, so a call from another thread waits until the current frame finishes.
  */
 public synchronized void setState(int state){
  screenState=state;
  runMode=false;
 }

 /**
  * One ground attack slot. lowered picks the drawing height and the hit rule, offset is the spawn
  * position, and startTime drives its movement.
  */
 private static class Attack
 {
  boolean lowered;
  int startTime;
  boolean active;
  int posX;
  int offset;
 }
}
