package com.melratec.game.main.room.choosegame;

import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.ScreenHolder;

public final class ChooseGameComponent extends PagePresenter
{
  private final ChooseGamePage page;

  public ChooseGameComponent(AbstractPage abstractPage)
  {
    super(abstractPage);
    this.page = ((ChooseGamePage) abstractPage);
  }

  @Override
  public final Class getPageClass()
  {
    return ChooseGameEvent.class;
  }

  public static class ChooseGameEvent extends ScreenHolder
  {
  }
}
