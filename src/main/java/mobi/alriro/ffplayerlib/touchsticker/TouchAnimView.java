/*
 * Draws time-keyed animation parts over video playback, and creates new parts either from touch
 * gestures or as a frame animation that follows playback. An outside clock drives it:
 * setPlayNowTime stores the current playback time, ends or extends the active part, and calls
 * invalidate so onDraw paints every part in the shared list whose span contains that time. In
 * touch mode an ACTION_DOWN creates a part of the selected class and ACTION_MOVE feeds points into
 * it. In frame mode, begun by startFrameAnim, the active part's end time keeps moving ahead until
 * stopFrameAnim. The part list and VideoProject come from outside; each new part is appended to
 * that list and, when a project is set, handed to VideoProject.addTouchAnimPart, while
 * TouchAnimListener gates starts and reports touch-ups and stops.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.BarrageFramePart;
import mobi.alriro.ffplayerlib.frame.BeachFramePart;
import mobi.alriro.ffplayerlib.frame.CDGoldSnowFramePart;
import mobi.alriro.ffplayerlib.frame.CDSnowflakeFramePart;
import mobi.alriro.ffplayerlib.frame.CDSocksFramePart;
import mobi.alriro.ffplayerlib.frame.ColorfulLoveFramePart;
import mobi.alriro.ffplayerlib.frame.DeerFramePart;
import mobi.alriro.ffplayerlib.frame.EasterEggFramePart;
import mobi.alriro.ffplayerlib.frame.EasterFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.HWGhostFramePart;
import mobi.alriro.ffplayerlib.frame.HWPumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.HWSpiderFramePart;
import mobi.alriro.ffplayerlib.frame.JellyfishFramePart;
import mobi.alriro.ffplayerlib.frame.LightningFramePart;
import mobi.alriro.ffplayerlib.frame.MOMLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MoMFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MothersDayFramePart;
import mobi.alriro.ffplayerlib.frame.NyBallsFramePart;
import mobi.alriro.ffplayerlib.frame.NyDataFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.PetalFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.frame.SantaclausFramePart;
import mobi.alriro.ffplayerlib.frame.SnowFramePart;
import mobi.alriro.ffplayerlib.frame.SnowNewFramePart;
import mobi.alriro.ffplayerlib.frame.SnowmanFramePart;
import mobi.alriro.ffplayerlib.frame.StarryFramePart;
import mobi.alriro.ffplayerlib.frame.SurfingFramePart;
import mobi.alriro.ffplayerlib.frame.TechnologicalElementsFramePart;
import mobi.alriro.ffplayerlib.frame.TksDogFramePart;
import mobi.alriro.ffplayerlib.frame.TksFilbertFramePart;
import mobi.alriro.ffplayerlib.frame.TksLeavesFramePart;
import mobi.alriro.ffplayerlib.frame.TksShatterFramePart;
import mobi.alriro.ffplayerlib.frame.TksVideotapeFramePart;
import mobi.alriro.ffplayerlib.frame.TurkeyFramePart;
import mobi.alriro.ffplayerlib.frame.VDCandyFramePart;
import mobi.alriro.ffplayerlib.frame.VDHeartFramePart;
import mobi.alriro.ffplayerlib.frame.VDPinkLoveFramePart;
import mobi.alriro.ffplayerlib.frame.VDRoseFramePart;
import mobi.alriro.ffplayerlib.frame.WhiteCloudFramePart;

/**
 * Overlay view that holds no timing of its own: it relies on setPlayNowTime for the current time,
 * on setAnimParts for the list it draws from, and optionally on setVideoProject and setListener.
 */
public class TouchAnimView extends View {

    /**
     * Class that createAnimPart builds on the next touch-down. While it is null, touch events are
     * ignored; stopFrameAnim clears it.
     */
    private Class selectAnimClass;
    /**
     * List shared with the caller. New parts are appended to it here, and onDraw walks it on every
     * redraw. It is never cleared in this view, so finished parts stay in it and are skipped by
     * their own contains check.
     */
    private List<AbsTouchAnimPart> animParts;
    private long lastTouchTime=-1;
    /**
     * Optional callback. With no listener, a touch-down never starts an animation, because
     * onTouchEvent treats a null listener the same as a refusal.
     */
    private TouchAnimListener listener;

    /**
     * When set, every part built by createAnimPart is also registered here, including parts
     * created for frame mode.
     */
    private VideoProject videoProject;


    /**
     * TOUCH lets gestures create parts. FRAME ignores touches while one part is stretched along
     * with playback time.
     */
    public enum AnimType{
        TOUCH,FRAME
    }
    /**
     * Starts in TOUCH. Only startFrameAnim switches it to FRAME, and only stopFrameAnim switches
     * it back.
     */
    private AnimType animType=AnimType.TOUCH;

    public AnimType getAnimType() {
        return animType;
    }

    public TouchAnimView(Context context) {
        super(context);
    }

    public TouchAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Part that is still receiving input: touch points in TOUCH mode, or end-time extensions in
     * FRAME mode. It is null when nothing is active. setPlayNowTime clears it in TOUCH mode once
     * playback passes its end time.
     */
    private AbsTouchAnimPart nowAnimPart;
    /**
     * Returning true claims the gesture so later MOVE and UP events arrive. Every early false
     * return means the view does not take the gesture at all.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // During a frame animation the active part follows playback instead of the finger, so
        // touches pass through to views below.
        if(animType==AnimType.FRAME){
            return false;
        }

        // No animation has been chosen yet, or stopFrameAnim has cleared the choice, so there is
        // nothing to create.
        if(selectAnimClass==null){
            return false;
        }

        // Without the shared list there is nowhere to store a new part, so the gesture is declined
        // before any part is built.
        if(animParts ==null){
            return false;
        }
        // getAction() is compared unmasked. Pointer down and up events for extra fingers carry
        // other values, so they match no branch and still return true.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            // a touch only starts an animation when a listener allows it
            if(listener==null || !listener.onStart()){
                // Declining ACTION_DOWN makes Android stop sending this view the rest of the
                // gesture, so no MOVE points reach any part.
                return false;
            }
            // Each touch-down makes a new part that starts at the current playback time.
            // createAnimPart returns null for a class it does not list, and the next line
            // dereferences the result, so selectAnimClass must be one of the listed classes.
            nowAnimPart= createAnimPart(selectAnimClass);
            // The first touch point is stamped with the playback time, not wall-clock time, so the
            // part replays in sync when the video is scrubbed.
            nowAnimPart.touch(event.getX(),event.getY(),playNowTime);
            // Appended after creation, so onDraw picks the part up on the next redraw triggered by
            // setPlayNowTime.
            animParts.add(nowAnimPart);
            lastTouchTime=playNowTime;
        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            // nowAnimPart can already be null mid-drag if playback ran past its end time. The
            // remaining moves of that drag are then dropped, and no new part is started until the
            // next ACTION_DOWN.
            if(nowAnimPart!=null){
                nowAnimPart.touch(event.getX(),event.getY(),playNowTime);
            }
            lastTouchTime=  playNowTime;
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            // ACTION_UP does not clear nowAnimPart. The part stays active until setPlayNowTime
            // sees playback pass its end time, and onStop is reported only then.
            if(listener!=null){
                listener.onTouchUp();
            }
        }


        return true;
    }

    /**
     * Takes effect on the next touch-down. Parts already in the list keep their own class.
     */
    public void setSelectAnimClass(Class animPartClass) {
        this.selectAnimClass = animPartClass;
    }

    /**
     * Builds a part for one class chosen by exact identity (==), so a subclass of a listed class
     * matches no branch and the method returns null. Each branch passes the current playback time
     * as the start and sets a duration for that class. For example, HeartAnimPart gets 600, while
     * CDSnowflakeFramePart gets 15000. Non-null parts are then sized to the view and registered
     * with the project.
     */
    private AbsTouchAnimPart createAnimPart(Class animClass){
        AbsTouchAnimPart part=null;
        // Branches run in a fixed chain, and each class appears in only one of them, so order does
        // not change the result. To add an animation, add a branch here with the duration its part
        // should use.
        if(animClass==BalloonAnimPart.class){
            part=new BalloonAnimPart(getContext(), playNowTime);
            part.setDuration(900);
        }else if(animClass==HeartAnimPart.class){
            part=new HeartAnimPart(getContext(), playNowTime);
            part.setDuration(600);
        }else if(animClass==FireAnimPart.class){
            part=new FireAnimPart(getContext(), playNowTime);
            part.setDuration(1200);
        }else if(animClass==BlueFireAnimPart.class){
            part=new BlueFireAnimPart(getContext(), playNowTime);
            part.setDuration(1200);
        }else if(animClass==PurpleFireAnimPart.class){
            part=new PurpleFireAnimPart(getContext(), playNowTime);
            part.setDuration(1200);
        }else if(animClass==PetalAnimPart.class){
            part=new PetalAnimPart(getContext(), playNowTime);
            part.setDuration(2400);
        }else if(animClass==TickerTapeAnimPart.class){
            part=new TickerTapeAnimPart(getContext(), playNowTime);
            part.setDuration(2400);
        }
        else if(animClass==BubbleAnimPart.class){
            part=new BubbleAnimPart(getContext(), playNowTime);
            part.setDuration(1000);
        }else if(animClass==MouthAnimPart.class){
            part=new MouthAnimPart(getContext(), playNowTime);
            part.setDuration(600);
        }else if(animClass ==StarAnimPart.class){
            part=new StarAnimPart(getContext(), playNowTime);
            part.setDuration(1000);
        }else if(animClass ==PinkStarAnimPart.class){
            part=new PinkStarAnimPart(getContext(), playNowTime);
            part.setDuration(1500);
        }else if(animClass ==BoneAnimPart.class){
            part=new BoneAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==ColorHeartAnimPart.class){
            part=new ColorHeartAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==GlassAnimPart.class){
            part=new GlassAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==FeatherAnimPart.class){
            part=new FeatherAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==HazelnutAnimPart.class){
            part=new HazelnutAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==LeafAnimPart.class){
            part=new LeafAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==RedHeartAnimPart.class){
            part=new RedHeartAnimPart(getContext(), playNowTime);
            // RedHeartAnimPart and GoodAnimPart use 300, the shortest duration in this chain apart
            // from SoulAnimPart's 50.
            part.setDuration(300);
        }else if(animClass ==ColorStarAnimPart.class){
            part=new ColorStarAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==GoldSnowAnimPart.class){
            part=new GoldSnowAnimPart(getContext(), playNowTime);
            part.setDuration(3000);
        }else if(animClass ==GoldDotAnimPart.class){
            part=new GoldDotAnimPart(getContext(), playNowTime);
            part.setDuration(2000);
        }else if(animClass ==RoseAnimPart.class){
            part=new RoseAnimPart(getContext(), playNowTime);
            part.setDuration(4000);
        }else if(animClass ==ColorBrushAnimPart.class){
            part=new ColorBrushAnimPart(getContext(), playNowTime);
            part.setDuration(6000);
        }else if(animClass ==MouthColorAnimPart.class){
            part=new MouthColorAnimPart(getContext(), playNowTime);
            part.setDuration(1000);
        }else if(animClass ==GiftAnimPart.class){
            part=new GiftAnimPart(getContext(), playNowTime);
            part.setDuration(1600);
        }else if(animClass ==EmojisAnimPart.class){
            part=new EmojisAnimPart(getContext(), playNowTime);
            part.setDuration(1600);
        }else if(animClass ==CarrotAnimPart.class){
            part=new CarrotAnimPart(getContext(), playNowTime);
            part.setDuration(1000);
        }else if(animClass ==ColorEggAnimPart.class){
            part=new ColorEggAnimPart(getContext(), playNowTime);
            part.setDuration(1600);
        }else if(animClass ==FlowerAnimPart.class){
            part=new FlowerAnimPart(getContext(), playNowTime);
            part.setDuration(4000);
        }else if(animClass ==GoodAnimPart.class){
            part=new GoodAnimPart(getContext(), playNowTime);
            part.setDuration(300);
        }else if(animClass ==ParticleTextureAnimPart.class){
            part=new ParticleTextureAnimPart(getContext(), playNowTime);
            part.setDuration(900);
        }else if(animClass ==HaSymbolsAnimPart.class){
            part=new HaSymbolsAnimPart(getContext(), playNowTime);
            part.setDuration(1000);
        }else if(animClass ==SoulAnimPart.class){
            part=new SoulAnimPart(getContext(), playNowTime);
            part.setDuration(50);
        }else if(animClass ==SkullAnimPart.class){
            part=new SkullAnimPart(getContext(), playNowTime);
            part.setDuration(800);
        }else if(animClass ==BatAnimPart.class){
            part=new BatAnimPart(getContext(), playNowTime);
            part.setDuration(1500);
        }else if(animClass ==TksDayLeafAnimPart.class){
            part=new TksDayLeafAnimPart(getContext(),playNowTime);
            part.setDuration(4000);
        }else if(animClass ==TksDayFlowerAnimPart.class){
            part=new TksDayFlowerAnimPart(getContext(),playNowTime);
            part.setDuration(4000);
        }else if(animClass ==TksDayLoveAnimPart.class){
            part=new TksDayLoveAnimPart(getContext(),playNowTime);
            part.setDuration(1700);
        }else if(animClass ==CDStarAnimPart.class){
            part=new CDStarAnimPart(getContext(),playNowTime);
            part.setDuration(2000);
        }else if(animClass ==CDCookiesAnimPart.class){
            part=new CDCookiesAnimPart(getContext(),playNowTime);
            part.setDuration(1500);
        }else if(animClass ==CDGiftAnimPart.class){
            part=new CDGiftAnimPart(getContext(),playNowTime);
            part.setDuration(1500);
        }else if(animClass ==CDSpewAnimPart.class){
            part=new CDSpewAnimPart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==CDClustersStarAnimPart.class){
            part=new CDClustersStarAnimPart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==NyBalloonAnimPart.class){
            part=new NyBalloonAnimPart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==NyCookiesAnimPart.class){
            part=new NyCookiesAnimPart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==VDHeartOneAnimPart.class){
            part=new VDHeartOneAnimPart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==VDHeartBlueAnimPart.class){
            part=new VDHeartBlueAnimPart(getContext(),playNowTime);
            part.setDuration(1500);
        }else if(animClass ==VDHeartThreeAnimPart.class){
            part=new VDHeartThreeAnimPart(getContext(),playNowTime);
            part.setDuration(1500);
        }else if(animClass ==VDLoveAnimPart.class){
            part=new VDLoveAnimPart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==VDHeartHitAnimPart.class){
            part=new VDHeartHitAnimPart(getContext(),playNowTime);
            part.setDuration(1500);
        }else if(animClass ==VDGoldLoveAnimPart.class){
            part=new VDGoldLoveAnimPart(getContext(),playNowTime);
            part.setDuration(1800);
        }else if(animClass ==ColoursStarAnimPart.class){
            part=new ColoursStarAnimPart(getContext(),playNowTime);
            part.setDuration(1000);
        }else if(animClass ==FireworksAnimPart.class){
            part=new FireworksAnimPart(getContext(),playNowTime);
            part.setDuration(1000);
        }else if(animClass ==LeafageAnimPart.class){
            part=new LeafageAnimPart(getContext(),playNowTime);
            part.setDuration(1000);
        }else if(animClass ==GoldFramePart.class){
            part=new GoldFramePart(getContext(),playNowTime);
            part.setDuration(2100);
        }else if(animClass ==PumpkinFramePart.class){
            part=new PumpkinFramePart(getContext(),playNowTime);
            part.setDuration(4800);
        }else if(animClass ==SantaclausFramePart.class){
            part=new SantaclausFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==DeerFramePart.class){
            part=new DeerFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }
        else if(animClass ==SnowFramePart.class){
            part=new SnowFramePart(getContext(),playNowTime);
            part.setDuration(4200);
        }else if(animClass ==MosaicFramePart.class){
            part=new MosaicFramePart(getContext(),playNowTime);
            part.setDuration(4200);
        }else if(animClass ==BarrageFramePart.class){
            part=new BarrageFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==TurkeyFramePart.class){
            part=new TurkeyFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass ==SnowmanFramePart.class){
            part=new SnowmanFramePart(getContext(),playNowTime);
            part.setDuration(6000);
        }
        else if(animClass ==GoldHeartFramePart.class){
            part=new GoldHeartFramePart(getContext(),playNowTime);
            part.setDuration(4000);
        }else if(animClass ==PurpleHeartFramePart.class){
            part=new PurpleHeartFramePart(getContext(),playNowTime);
            part.setDuration(4000);
        }else if(animClass ==EggFramePart.class){
            part=new EggFramePart(getContext(),playNowTime);
            part.setDuration(4200);
        }else if(animClass == GrassFramePart.class){
            part=new GrassFramePart(getContext(),playNowTime);
            // GrassFramePart and TksShatterFramePart get 10 seconds written as 10*1000 and 10000;
            // the same number in two spellings.
            part.setDuration(10*1000);
        }else if(animClass == MotherLoveFramePart.class){
            part=new MotherLoveFramePart(getContext(),playNowTime);
            part.setDuration(4*1000);
        }else if(animClass == MotherFlowerAnimPart.class){
            part=new MotherFlowerAnimPart(getContext(),playNowTime);
            part.setDuration(4*1000);
        }else if(animClass == MusicNoteAnimPart.class){
            part=new MusicNoteAnimPart(getContext(),playNowTime);
            part.setDuration(600);
        }else if(animClass == TextMOMAnimPart.class){
            part=new TextMOMAnimPart(getContext(),playNowTime);
            part.setDuration(1200);
        }
        else if(animClass == StarryFramePart.class){
            part=new StarryFramePart(getContext(),playNowTime);
            part.setDuration(2000);
        }
        else if(animClass == SnowNewFramePart.class){
            part=new SnowNewFramePart(getContext(),playNowTime);
            part.setDuration(300);
        }
        else if(animClass == HWGhostFramePart.class){
            part=new HWGhostFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass == HWSpiderFramePart.class){
            part=new HWSpiderFramePart(getContext(),playNowTime);
            part.setDuration(4600);
        }else if(animClass == TksFilbertFramePart.class){
            part=new TksFilbertFramePart(getContext(),playNowTime);
            part.setDuration(6000);
        }else if(animClass == TksShatterFramePart.class){
            part=new TksShatterFramePart(getContext(),playNowTime);
            part.setDuration(10000);
        }else if(animClass == TksLeavesFramePart.class){
             part=new TksLeavesFramePart(getContext(),playNowTime);
            part.setDuration(6000);
        }
        else if(animClass == TksVideotapeFramePart.class){
            part=new TksVideotapeFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }
        else if(animClass == TksDogFramePart.class){
            part=new TksDogFramePart(getContext(),playNowTime);
            part.setDuration(3500);
        }
        else if(animClass == CDSnowflakeFramePart.class){
            part=new CDSnowflakeFramePart(getContext(),playNowTime);
            part.setDuration(15000);
        }
        else if(animClass == CDGoldSnowFramePart.class){
            part=new CDGoldSnowFramePart(getContext(),playNowTime);
            part.setDuration(15000);
        }
        else if(animClass == CDSocksFramePart.class){
            part=new CDSocksFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }
        else if(animClass == NyBallsFramePart.class){
            part=new NyBallsFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }
        else if(animClass == NyDataFramePart.class){
            part=new NyDataFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }
        else if(animClass == ColorfulLoveFramePart.class){
            part=new ColorfulLoveFramePart(getContext(),playNowTime);
            part.setDuration(4000);
        }
        else if(animClass == VDRoseFramePart.class){
            part=new VDRoseFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }else if(animClass == HWPumpkinFramePart.class){
            part=new HWPumpkinFramePart(getContext(),playNowTime);
            part.setDuration(4000);
        }
        else if(animClass == VDCandyFramePart.class){
            part=new VDCandyFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }
        else if(animClass == VDHeartFramePart.class){
            part=new VDHeartFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }
        else if(animClass == WhiteCloudFramePart.class){
            part=new WhiteCloudFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }else if(animClass == VDPinkLoveFramePart.class){
            part=new VDPinkLoveFramePart(getContext(),playNowTime);
            part.setDuration(2500);
        }else if(animClass == PetalFramePart.class){
            part=new PetalFramePart(getContext(),playNowTime);
            part.setDuration(3500);
        }else if(animClass == LightningFramePart.class){
            part=new LightningFramePart(getContext(),playNowTime);
            part.setDuration(2000);
        }else if(animClass == JellyfishFramePart.class){
            part=new JellyfishFramePart(getContext(),playNowTime);
            part.setDuration(2000);
        }else if(animClass == EasterEggFramePart.class){
            part=new EasterEggFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass == EasterFlowerFramePart.class){
            part=new EasterFlowerFramePart(getContext(),playNowTime);
            part.setDuration(3000);
        }else if(animClass == EasterEggAnimPart.class){
            part=new EasterEggAnimPart(getContext(),playNowTime);
            part.setDuration(1000);
        }
        else if(animClass == MothersDayFramePart.class){
            part=new MothersDayFramePart(getContext(),playNowTime);
            part.setDuration(10000);
        }
        else if(animClass == MOMLoveFramePart.class){
            part=new MOMLoveFramePart(getContext(),playNowTime);
            part.setDuration(4000);
        }
        else if(animClass == MoMFlowerFramePart.class){
            part=new MoMFlowerFramePart(getContext(),playNowTime);
            part.setDuration(3600);
        }
        else if(animClass == MOMHeartAnimPart.class){
            part=new MOMHeartAnimPart(getContext(),playNowTime);
            part.setDuration(1500);
        }
        else if(animClass == BeachFramePart.class){
            part=new BeachFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }
        else if(animClass == SurfingFramePart.class){
            part=new SurfingFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        } else if(animClass == PassThroughFramePart.class){
            part=new PassThroughFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }
        else if(animClass == TechnologicalElementsFramePart.class){
            part=new TechnologicalElementsFramePart(getContext(),playNowTime);
            part.setDuration(1500);
        }
        // An unknown class skips sizing and registration and returns null to the caller.
        if(part!=null){
            // The size is read once, at creation. If the view has not been laid out yet, getWidth
            // and getHeight return 0, and a later resize does not update existing parts.
            part.setCanvasWidth(getWidth());
            part.setCanvasHeight(getHeight());
            // Registration with the project happens here, before the caller appends the part to
            // animParts, so the project learns of every created part even if the caller then
            // fails.
            if(videoProject!=null){
                videoProject.addTouchAnimPart(part);
            }
        }

        return part;
    }


    /**
     * The view keeps this exact list and mutates it by appending parts. The caller owns it and
     * sees every addition.
     */
    public void setAnimParts(List<AbsTouchAnimPart> animParts) {
        this.animParts = animParts;
    }

    /**
     * Only parts created after this call are registered with the project; parts already in
     * animParts are not added.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
    }

    /**
     * Draws only parts whose span covers the current playback time, so seeking backward makes
     * earlier parts visible again without any state change. Parts draw in list order, so later
     * parts paint over earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(animParts!=null){
            for(AbsTouchAnimPart part: animParts){
                // Each part decides for itself whether the time falls in its span. In FRAME mode
                // the active part's end stays just ahead of playback, so it keeps passing this
                // check.
                if(part.contains(playNowTime)){
                    part.onDraw(canvas,playNowTime);
                }
            }
        }
    }

    /**
     * Current playback position. It is the only clock the view uses: it stamps part starts, touch
     * points and draw calls.
     */
    private long playNowTime;
    /**
     * Meant to be called on every playback tick. Besides storing the time, it updates the active
     * part and schedules a redraw.
     */
    public void setPlayNowTime(long time) {
        playNowTime = time;
        if(nowAnimPart !=null){
            if(animType==AnimType.TOUCH){
                // In TOUCH mode the active part is released once playback passes its end. For
                // example, a HeartAnimPart started at 2000 with duration 600 has an end time of
                // 2600 if its end is start plus duration. A tick at 2601 releases it and calls
                // onStop, while a tick at exactly 2600 does not, because the comparison is strict.
                if(time> nowAnimPart.getEndTime()){
                    nowAnimPart =null;
                    if(listener!=null){
                        listener.onStop();
                    }
                }
            }else{
                // FRAME mode has no finger position, so each tick sends the fixed point (0,0)
                // stamped with the playback time. This lets the part record time-based progress.
                nowAnimPart.touch(0,0,time);
                // The end is kept 100 ahead of the latest tick. For example, a tick at 5000 sets
                // the end to 5100. The part therefore stays visible while ticks keep arriving, and
                // once ticks stop, or after stopFrameAnim, it ends about 100 after the last one.
                nowAnimPart.setEndTime(time+100);
            }
        }
        // Redraws on every tick, even with no active part, so parts drawn from the shared list
        // follow playback and seeks.
        invalidate();
    }

    /**
     * Replaces any earlier listener. Passing null blocks new touch animations from starting,
     * because onTouchEvent treats a null listener as a refusal.
     */
    public void setListener(TouchAnimListener l){
        this.listener=l;
    }

    /**
     * Starts a playback-driven animation at the current time and returns the part so the caller
     * can keep hold of it. Unlike a touch-down it does not consult listener.onStart. It appends to
     * animParts without a null check, so setAnimParts must be called first, and animClass must be
     * one that createAnimPart recognises.
     */
    public AbsTouchAnimPart startFrameAnim(Class animClass){
        selectAnimClass=animClass;
        // Setting FRAME here makes onTouchEvent refuse gestures and makes setPlayNowTime extend
        // this part instead of ending it.
        animType= AnimType.FRAME;
        nowAnimPart = createAnimPart(selectAnimClass);
        // One initial point at (0,0) stamped with the start time, matching the points
        // setPlayNowTime feeds on later ticks.
        nowAnimPart.touch(0,0,playNowTime);
        // The new part replaces any current nowAnimPart. A replaced part stays in the list but no
        // longer receives points or end-time extensions.
        animParts.add(nowAnimPart);
        lastTouchTime=playNowTime;
        return nowAnimPart;
    }



    /**
     * Ends frame mode. The part stays in animParts with its last extended end time, so it is still
     * drawn when playback is inside its span. onStop is called even if no frame animation was
     * running.
     */
    public void stopFrameAnim(){
        // Clearing the selection means touches stay ignored after returning to TOUCH mode until
        // setSelectAnimClass is called again.
        selectAnimClass =null;
        animType= AnimType.TOUCH;
        // With no active part, later setPlayNowTime calls stop extending the old part's end time,
        // and no second onStop fires from the TOUCH-mode end check.
        nowAnimPart=null;
        if(listener!=null){
            listener.onStop();
        }
    }




    /**
     * Callbacks run on whatever thread delivers touch events or calls setPlayNowTime and
     * stopFrameAnim.
     */
    public interface TouchAnimListener{
        /**
         * Called on each touch-down that passes the mode, selection and list checks. Returning
         * false declines the gesture, and no part is created.
         */
        boolean onStart();
        /**
         * Called on every ACTION_UP of an accepted gesture, before the part's time has run out.
         */
        void onTouchUp();
        /**
         * Called when playback passes the active touch part's end time, and on every stopFrameAnim
         * call.
         */
        void onStop();
    }
}
