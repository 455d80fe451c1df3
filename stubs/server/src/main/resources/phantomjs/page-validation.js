// Stand-in for the page check that PhantomJS runs (see bin/linux/phantomjs): it would print
// nav.height.should.be.gt.zero and full.width.modules.over.limit lines for a page's faults.
